/*
 * Builds a small bitmap font resource on a medium plain system font, with a table that pairs
 * symbol characters with replacements. It checks that wrapLines keeps each line within the width
 * without losing words, and that symbols render pixel for pixel like their replacements.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {

    private static BitmapFont font;

    @BeforeClass
    public static void writeFont() throws Exception {
        MidpTestEnv.init();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream ssf = new DataOutputStream(bytes);
        ssf.writeByte(Font.SIZE_MEDIUM);
        ssf.writeByte(Font.STYLE_PLAIN);
        ssf.writeInt(0x000000); // black on the white of a new image
        ssf.writeByte(3);
        ssf.writeByte(1);
        ssf.writeUTF(">!@#$&*()<"); // the title font's digits 0-9
        ssf.writeUTF("0123456789");
        MidpTestEnv.writeResource("font-test.ssf", bytes.toByteArray());
        font = new BitmapFont("/font-test.ssf");
    }

    @Test
    public void wrappedLinesFitTheWidthAndKeepEveryWord() {
        String text = "Lay pipes so that the water reaches every drain, supercalifragilistic!";
        Font system = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        String[] lines = font.wrapLines(text, 80);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // A line's width is the system font's width plus letterSpacing for each of the length
            // - 1 gaps between characters.
            int w = system.stringWidth(lines[i]) + font.letterSpacing * (lines[i].length() - 1);
            assertTrue("'" + lines[i] + "' is " + w + " wide", w <= 80);
            joined.append(lines[i]);
        }
        assertTrue(lines.length > 3);
        // With spaces removed, the joined lines must equal the text. This shows that wrapping only
        // drops spaces, never letters, even in the overlong last word.
        assertEquals(text.replace(" ", ""), joined.toString().replace(" ", ""));
    }

    /**
     * Draws at the top-left of an 80x20 image and returns every pixel row by row, with a scan
     * length of 80.
     */
    private static int[] render(String s) {
        Image img = Image.createImage(80, 20);
        font.drawString(img.getGraphics(), s, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] px = new int[80 * 20];
        img.getRGB(px, 0, 80, 0, 0, 80, 20);
        return px;
    }

    @Test
    public void symbolsAreDrawnAsTheirReplacements() {
        // The two strings pair by position: '>', '!' and '<' are at indices 0, 1 and 9 of the
        // first and match '0', '1' and '9'. '-' is in neither and draws unchanged, so equal pixels
        // prove the substitution.
        assertArrayEquals(render("-019"), render("->!<"));
    }
}
