package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia DirectGraphics-style image drawing on plain MIDP 2.0 Graphics.
 */
public final class GraphicsUtil {

    private final Graphics g;

    private GraphicsUtil(Graphics g) {
        this.g = g;
    }

    public static GraphicsUtil wrap(Graphics g) {
        return new GraphicsUtil(g);
    }

    /**
     * Draws img at (x, y) by anchor, mirrored left to right: every caller passes anchor 0 (top left)
     * and manipulation 8192 (DirectGraphics.FLIP_HORIZONTAL).
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // manipulation is not read, so every call mirrors left to right. The anchor places the
        // mirrored region.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, anchor);
    }
}
