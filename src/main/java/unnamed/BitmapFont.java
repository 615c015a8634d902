package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing in one of the game's fonts. A font draws with the system Font of its size and
 * style, in its own colour. It is loaded from a .ssf file (DataInputStream, big-endian):
 *
 *   byte size             Font size: 0 medium, 8 small, 16 large
 *   byte style            Font style: 0 plain, 1 bold
 *   int colour            0xRRGGBB the text is drawn in
 *   byte lineSpacing      extra pixels between lines
 *   byte letterSpacing    extra pixels between letters
 *   UTF symbols           characters that are shown as ...
 *   UTF replacements      ... the character at the same position here
 */
public class BitmapFont {

    public int lineSpacing;
    public int letterSpacing;

    private Font font;
    private int colour;
    private String symbols;
    private String replacements;

    // set by setClipping: while on, every draw is clipped to this rectangle
    private boolean clipOn;
    private int clipX, clipY, clipW, clipH;

    // the Graphics state a draw call changes and then restores
    private int savedColour;
    private Font savedFont;
    private int savedClipX, savedClipY, savedClipW, savedClipH;

    public BitmapFont(String path) {
        try {
            DataInputStream data = new DataInputStream(getClass().getResourceAsStream(path));
            int size = data.readByte();
            int style = data.readByte();
            // setColor takes 0xRRGGBB, so the top byte of the stored int is dropped.
            colour = data.readInt() & 0xFFFFFF;
            lineSpacing = data.readByte();
            letterSpacing = data.readByte();
            symbols = data.readUTF();
            replacements = data.readUTF();
            data.close();
            // The file's size and style bytes are the Font constants themselves (SIZE_SMALL 8,
            // STYLE_BOLD 1) and go in unchanged.
            font = Font.getFont(Font.FACE_SYSTEM, style, size);
        } catch (IOException e) {
            // the callers load their fonts without a catch
            throw new RuntimeException(path + ": " + e);
        }
    }

    public int getHeight() {
        return font.getHeight();
    }

    /** Called on every change of menu screen; a font keeps nothing between draws. */
    public static void clearCache() {
    }

    /** While on, drawing is clipped to the rectangle (inside the Graphics clip). */
    public void setClipping(boolean on, int x, int y, int w, int h) {
        clipOn = on;
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    /** One line of text, placed by anchor around (x, y). */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        // The string is mapped before it is measured, so widths are those of the characters
        // actually drawn.
        drawLine(g, mapSymbols(s), x, y, anchor);
    }

    /** drawString for an already mapped string. */
    private void drawLine(Graphics g, String s, int x, int y, int anchor) {
        int left = alignX(x, width(s), anchor);
        int top = alignY(y, font.getHeight(), anchor);
        begin(g);
        drawPlain(g, s, left, top);
        end(g);
    }

    /**
     * Text word-wrapped to width w. The block of lines is placed in the box (x, y, w, h) by the
     * vertical part of anchor, and each line by the horizontal part.
     */
    public void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
        if (s == null) {
            return;
        }
        String[] lines = wrapLines(s, w);
        int lineH = font.getHeight() + lineSpacing;
        // There is no spacing after the last line: 3 lines of height 12 with lineSpacing 2 give 3
        // * 14 - 2 = 40.
        int blockH = lines.length * lineH - lineSpacing;
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            // A block taller than h starts above y, so it overflows the box evenly at top and
            // bottom.
            top = y + (h - blockH) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top = y + h - blockH;
        }
        begin(g);
        for (int i = 0; i < lines.length; i++) {
            // Lines are split on the unmapped text but measured mapped, so they still fit once
            // mapped here.
            String line = mapSymbols(lines[i]);
            int lw = width(line);
            int left = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                left = x + (w - lw) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                left = x + w - lw;
            }
            drawPlain(g, line, left, top + i * lineH);
        }
        end(g);
    }

    /** A single-line label placed by anchor around (x, y), clipped to the width maxW; id is not used. */
    public void drawText(int id, Graphics g, String s, int maxW, int x, int y, int anchor) {
        s = mapSymbols(s);
        int top = alignY(y, font.getHeight(), anchor);
        begin(g);
        // The clip box and the text are each placed by the anchor, so a centred label wider than
        // maxW is cut on both sides.
        g.clipRect(alignX(x, maxW, anchor), top, maxW, font.getHeight());
        drawPlain(g, s, alignX(x, width(s), anchor), top);
        end(g);
    }

    /** s broken into lines no wider than width, at spaces where possible; '\n' breaks a line. */
    public String[] wrapLines(String s, int width) {
        Vector out = new Vector();
        // Null wraps to a single empty line.
        if (s == null) {
            s = "";
        }
        int start = 0;
        while (true) {
            // Each '\n' closes a paragraph: "a\n\nb" gives three lines, the middle one empty.
            int nl = s.indexOf('\n', start);
            String para = nl < 0 ? s.substring(start) : s.substring(start, nl);
            wrapParagraph(para, width, out);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    private void wrapParagraph(String para, int width, Vector out) {
        String line = "";
        int i = 0;
        int n = para.length();
        while (i < n) {
            // next word
            while (i < n && para.charAt(i) == ' ') {
                i++;
            }
            if (i >= n) {
                break;
            }
            int j = i;
            while (j < n && para.charAt(j) != ' ') {
                j++;
            }
            String word = para.substring(i, j);
            i = j;
            String joined = line.length() == 0 ? word : line + " " + word;
            if (width(mapSymbols(joined)) <= width) {
                line = joined;
                continue;
            }
            if (line.length() > 0) {
                out.addElement(line);
            }
            // a word wider than a whole line is cut into pieces
            while (word.length() > 1 && width(mapSymbols(word)) > width) {
                int k = word.length() - 1;
                // k stops at 1, so every piece takes at least one character.
                while (k > 1 && width(mapSymbols(word.substring(0, k))) > width) {
                    k--;
                }
                out.addElement(word.substring(0, k));
                word = word.substring(k);
            }
            // The leftover piece begins the next line, and later words may join it.
            line = word;
        }
        // This line is always added, so an empty paragraph still yields one line.
        out.addElement(line);
    }

    /** Width of an already mapped string, letter spacing included. */
    private int width(String s) {
        int n = s.length();
        if (n == 0) {
            return 0;
        }
        // Spacing goes between letters only: "abc" with stringWidth 18 and letterSpacing 1 is 20
        // wide.
        return font.stringWidth(s) + letterSpacing * (n - 1);
    }

    private String mapSymbols(String s) {
        StringBuffer b = null;
        for (int i = 0; i < s.length(); i++) {
            // The first match in symbols wins. replacements needs a character at every position
            // that symbols has.
            int k = symbols.indexOf(s.charAt(i));
            if (k >= 0) {
                if (b == null) {
                    b = new StringBuffer(s);
                }
                b.setCharAt(i, replacements.charAt(k));
            }
        }
        return b == null ? s : b.toString();
    }

    private static int alignX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halving: a 15-pixel line centred at x 40 starts at 33.
            return x - w / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    /** Draws a mapped string with its top-left at (x, y). */
    private void drawPlain(Graphics g, String s, int x, int y) {
        // Drawing char by char is only needed to insert the spacing; with none, the whole string
        // goes in one call.
        if (letterSpacing == 0) {
            g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(c) + letterSpacing;
        }
    }

    /** Sets font, colour and clipping, remembering what end() puts back. */
    private void begin(Graphics g) {
        // The saved state lives in fields, so each begin must be followed by end before the next
        // begin on this font.
        savedColour = g.getColor();
        savedFont = g.getFont();
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipW = g.getClipWidth();
        savedClipH = g.getClipHeight();
        g.setFont(font);
        g.setColor(colour);
        if (clipOn) {
            // clipRect intersects with the current clip, so setClipping can only narrow the
            // drawing area, never widen it.
            g.clipRect(clipX, clipY, clipW, clipH);
        }
    }

    private void end(Graphics g) {
        g.setColor(savedColour);
        g.setFont(savedFont);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }
}
