package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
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
 *
 * A file that cannot be read gives a medium plain white font.
 */
public class BitmapFont {

    public int lineSpacing;
    public int letterSpacing;

    private Font font;
    private int colour = 0xFFFFFF;
    private String symbols = "";
    private String replacements = "";

    // set by setClipping: while on, every draw is clipped to this rectangle
    private boolean clipOn;
    private int clipX, clipY, clipW, clipH;

    // the Graphics state a draw call changes and then restores
    private int savedColour;
    private Font savedFont;
    private int savedClipX, savedClipY, savedClipW, savedClipH;

    // marquee slots of drawText(int id, ...): the text in the slot and its scroll offset
    private static final int SLOTS = 32;
    private static final String[] slotText = new String[SLOTS];
    private static final int[] slotOffset = new int[SLOTS];
    private static final int MARQUEE_STEP = 2;
    private static final int MARQUEE_GAP = 40;

    public BitmapFont(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        try {
            if (in == null) {
                throw new IOException(path + " not found");
            }
            DataInputStream data = new DataInputStream(in);
            int size = data.readByte();
            int style = data.readByte();
            int rgb = data.readInt();
            int lines = data.readByte();
            int letters = data.readByte();
            String from = data.readUTF();
            String to = data.readUTF();
            font = Font.getFont(Font.FACE_SYSTEM, style, size);
            colour = rgb & 0xFFFFFF;
            lineSpacing = lines;
            letterSpacing = letters;
            if (from.length() == to.length()) {
                symbols = from;
                replacements = to;
            }
        } catch (Throwable t) {
            System.out.println("BitmapFont " + path + ": " + t);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable t) {
                // nothing left to do
            }
        }
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
    }

    public int getHeight() {
        return font.getHeight();
    }

    /** Empties every marquee slot, so labels start again from their first letter. */
    public static void clearCache() {
        for (int i = 0; i < SLOTS; i++) {
            slotText[i] = null;
            slotOffset[i] = 0;
        }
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
        int blockH = lines.length * lineH - lineSpacing;
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top = y + (h - blockH) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top = y + h - blockH;
        }
        begin(g);
        for (int i = 0; i < lines.length; i++) {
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

    /**
     * A single-line label kept within maxW, placed by anchor around (x, y). A label wider than
     * maxW scrolls sideways inside that width, one step per call; slot id (0..31) keeps its
     * scroll position until the text in the slot changes or clearCache() runs.
     */
    public void drawText(int id, Graphics g, String s, int maxW, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        s = mapSymbols(s);
        int w = width(s);
        if (w <= maxW) {
            drawLine(g, s, x, y, anchor);
            return;
        }
        int offset = 0;
        if (id >= 0 && id < SLOTS) {
            if (!s.equals(slotText[id])) {
                slotText[id] = s;
                slotOffset[id] = 0;
            }
            offset = slotOffset[id];
            slotOffset[id] = (offset + MARQUEE_STEP) % (w + MARQUEE_GAP);
        }
        int left = alignX(x, maxW, anchor);
        int top = alignY(y, font.getHeight(), anchor);
        begin(g);
        g.clipRect(left, top, maxW, font.getHeight());
        drawPlain(g, s, left - offset, top);
        drawPlain(g, s, left - offset + w + MARQUEE_GAP, top);
        end(g);
    }

    /** s broken into lines no wider than width, at spaces where possible; '\n' breaks a line. */
    public String[] wrapLines(String s, int width) {
        Vector out = new Vector();
        if (s == null) {
            s = "";
        }
        int start = 0;
        while (true) {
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
                while (k > 1 && width(mapSymbols(word.substring(0, k))) > width) {
                    k--;
                }
                out.addElement(word.substring(0, k));
                word = word.substring(k);
            }
            line = word;
        }
        out.addElement(line);
    }

    /** Width of an already mapped string, letter spacing included. */
    private int width(String s) {
        int n = s.length();
        if (n == 0) {
            return 0;
        }
        return font.stringWidth(s) + letterSpacing * (n - 1);
    }

    private String mapSymbols(String s) {
        if (symbols.length() == 0) {
            return s;
        }
        StringBuffer b = null;
        for (int i = 0; i < s.length(); i++) {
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
            return x - w / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - h;
        }
        if ((anchor & Graphics.BASELINE) != 0) {
            return y - font.getBaselinePosition();
        }
        return y;
    }

    /** Draws a mapped string with its top-left at (x, y). */
    private void drawPlain(Graphics g, String s, int x, int y) {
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
        savedColour = g.getColor();
        savedFont = g.getFont();
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipW = g.getClipWidth();
        savedClipH = g.getClipHeight();
        g.setFont(font);
        g.setColor(colour);
        if (clipOn) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
    }

    private void end(Graphics g) {
        g.setColor(savedColour);
        g.setFont(savedFont);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }
}
