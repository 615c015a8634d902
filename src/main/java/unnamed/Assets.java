package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite animation: frames cut from a sheet image, and actions that show frames in turn.
 * The .dat file (DataInputStream, big-endian):
 *
 *   short frameCount
 *   frameCount times: short x, y, w, h    the frame's rectangle in the sheet
 *                     short offX, offY    its top-left relative to the point it is drawn at
 *   short actionCount
 *   actionCount times: short n, then n shorts: the frame indexes the action shows, one per draw
 */
public class Assets {

    /**
     * What a finished action shows: 0 keeps its last frame on screen, 1 (one-shot effects such
     * as the bomb and the boss attack) shows nothing once it has finished.
     */
    public int mode;

    /** Where the sprite may draw; unlimited until setClip is called. */
    public final Clip clip = new Clip();

    /**
     * setImage keeps the frame rectangles, so a new sheet must have the same layout as the old
     * one.
     */
    private Image sheet;
    // per frame: x, y, w, h, offX, offY
    private short[][] frames;
    private short[][] actions;

    private int action;
    private int step;       // position in the action's frame list
    private int loopsLeft;  // passes still to play, -1 forever
    private boolean finished;

    public Assets(String datPath, Image sheet) throws IOException {
        this.sheet = sheet;
        load(datPath);
    }

    public Assets(String datPath, String pngPath) throws IOException {
        this(datPath, Image.createImage(pngPath));
    }

    private void load(String path) throws IOException {
        // A missing resource gives a null stream. That fails on the first read with a
        // NullPointerException, not an IOException.
        DataInputStream data = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            int frameCount = data.readShort();
            frames = new short[frameCount][6];
            for (int i = 0; i < frameCount; i++) {
                for (int k = 0; k < 6; k++) {
                    frames[i][k] = data.readShort();
                }
            }
            int actionCount = data.readShort();
            actions = new short[actionCount][];
            for (int a = 0; a < actionCount; a++) {
                int n = data.readShort();
                actions[a] = new short[n];
                for (int k = 0; k < n; k++) {
                    actions[a][k] = data.readShort();
                }
            }
        } finally {
            data.close();
        }
    }

    public void setImage(Image sheet) {
        this.sheet = sheet;
    }

    /** Same as setAction(action, loops, false). */
    public void setAction(int action, int loops) {
        setAction(action, loops, false);
    }

    /**
     * Plays an action loops times (-1 forever). Without restart, asking for the action that is
     * still playing only changes its loop count.
     */
    public void setAction(int action, int loops, boolean restart) {
        // A finished action always restarts, even without restart, because nothing is left to
        // continue.
        if (!restart && action == this.action && !finished) {
            loopsLeft = loops;
            return;
        }
        this.action = action;
        step = 0;
        loopsLeft = loops;
        finished = false;
    }

    /**
     * Draws the current action's frame at (x, y) and moves on to its next frame. Returns true
     * once a finite action has finished: on the draw that shows its last frame, and after that.
     */
    public boolean draw(Graphics g, int x, int y) {
        // action must index a loaded action; setAction does not check it.
        short[] seq = actions[action];
        if (finished) {
            if (mode == 0) {
                drawFrame(g, x, y, seq[seq.length - 1]);
            }
            return true;
        }
        drawFrame(g, x, y, seq[step]);
        step++;
        // Worked example: loops 2 on a 3-frame action finishes on the 6th draw. loopsLeft -1 or 0
        // never reaches the decrement, so both play forever.
        if (step >= seq.length) {
            step = 0;
            if (loopsLeft > 0) {
                loopsLeft--;
                finished = loopsLeft == 0;
            }
        }
        return finished;
    }

    /** Draws frame number frame at (x, y). */
    public void drawFrame(Graphics g, int x, int y, int frame) {
        short[] f = frames[frame];
        // The Graphics clip is saved and put back so the sprite's clip narrows only this one draw.
        // clipRect can only shrink the clip, never widen it.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        if (clip.on) {
            g.clipRect(clip.x, clip.y, clip.w, clip.h);
        }
        g.drawRegion(sheet, f[0], f[1], f[2], f[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /** A rectangle the sprite draws within. */
    public static class Clip {
        /**
         * No method here turns it off again once setClip has run.
         */
        boolean on;
        int x, y, w, h;

        public void setClip(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            on = true;
        }
    }
}
