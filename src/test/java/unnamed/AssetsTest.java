/*
 * Writes a three-frame sprite sheet and its frame-and-action table as test resources, then draws
 * the action through Assets. A one-shot action must report finishing only on its last frame. A
 * looping action must never finish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AssetsTest {

    // frame i is a 4x4 square of COLOURS[i] at x = 4 * i in the sheet
    private static final int[] COLOURS = {0xFF0000, 0x00FF00, 0x0000FF};

    @BeforeClass
    public static void writeSheetAndDat() throws Exception {
        MidpTestEnv.createMidlet(MidpTestEnv.Probe.class);
        // Each 4-pixel column band x / 4 gets one colour, so x 0-3 is red, 4-7 green and 8-11
        // blue.
        BufferedImage sheet = new BufferedImage(12, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 4; y++) {
                sheet.setRGB(x, y, COLOURS[x / 4]);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(sheet, "png", png);
        MidpTestEnv.writeResource("assets-test.png", png.toByteArray());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dat = new DataOutputStream(bytes);
        // The table starts with the frame count, then six shorts per frame: sheet x, sheet y,
        // width, height and a two-value draw offset.
        dat.writeShort(3);
        for (int i = 0; i < 3; i++) {
            short[] frame = {(short) (4 * i), 0, 4, 4, -2, -2}; // centred on the draw point
            for (short v : frame) {
                dat.writeShort(v);
            }
        }
        // After the frames come the action count and, for each action, its frame count followed by
        // that many frame indices.
        dat.writeShort(1);
        dat.writeShort(3); // action 0 shows frames 0, 1, 2
        dat.writeShort(0);
        dat.writeShort(1);
        dat.writeShort(2);
        MidpTestEnv.writeResource("assets-test.dat", bytes.toByteArray());
    }

    private static int pixel(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte so the value compares directly with the 24-bit COLOURS
        // entries.
        return px[0] & 0xFFFFFF;
    }

    @Test
    public void onceActionFinishesWithItsLastFrame() throws Exception {
        Assets sprite = new Assets("/assets-test.dat", "/assets-test.png");
        sprite.setAction(0, 1, true);
        Image screen = Image.createImage(10, 10);
        Graphics g = screen.getGraphics();
        for (int i = 0; i < 3; i++) {
            // Only the third draw returns true. The pixel at (3, 3), inside a 4x4 square centred
            // on (5, 5), shows frame i's colour after draw i + 1.
            assertEquals("finished after draw " + (i + 1), i == 2, sprite.draw(g, 5, 5));
            assertEquals(COLOURS[i], pixel(screen, 3, 3));
        }
        // Once finished, the action stays finished and keeps returning true.
        assertTrue(sprite.draw(g, 5, 5));
    }

    @Test
    public void loopingActionNeverFinishes() throws Exception {
        Assets sprite = new Assets("/assets-test.dat", "/assets-test.png");
        sprite.setAction(0, -1);
        Graphics g = Image.createImage(10, 10).getGraphics();
        for (int i = 0; i < 10; i++) {
            assertFalse(sprite.draw(g, 5, 5));
        }
    }
}
