/*
 * Checks that GraphicsUtil's drawImage with the manipulation value 8192 mirrors an image left to
 * right, on the emulator that MidpTestEnv sets up once for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphicsUtilTest {

    @BeforeClass
    public static void emulator() {
        MidpTestEnv.init();
    }

    @Test
    public void manipulation8192MirrorsTheImage() {
        Image redBlue = Image.createRGBImage(new int[] {0xFFFF0000, 0xFF0000FF}, 2, 1, false);
        Image target = Image.createImage(2, 1);
        GraphicsUtil.wrap(target.getGraphics()).drawImage(redBlue, 0, 0, 0, 8192);
        int[] px = new int[2];
        target.getRGB(px, 0, 2, 0, 0, 2, 1);
        // The red-then-blue source comes out blue-then-red; the alpha byte is masked off so only
        // the colour is compared.
        assertEquals(0x0000FF, px[0] & 0xFFFFFF);
        assertEquals(0xFF0000, px[1] & 0xFFFFFF);
    }
}
