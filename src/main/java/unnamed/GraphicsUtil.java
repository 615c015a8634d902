package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nokia DirectGraphics-style image drawing on plain MIDP 2.0 Graphics.
 */
public final class GraphicsUtil {

    // DirectGraphics.FLIP_HORIZONTAL
    private static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    private GraphicsUtil(Graphics g) {
        this.g = g;
    }

    public static GraphicsUtil wrap(Graphics g) {
        return new GraphicsUtil(g);
    }

    /**
     * Draws img at (x, y) by anchor. Manipulation 8192 mirrors it left to right; any other value
     * (the game uses 0) draws it as it is.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        if (manipulation == FLIP_HORIZONTAL) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                    javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, anchor);
        } else {
            g.drawImage(img, x, y, anchor);
        }
    }
}
