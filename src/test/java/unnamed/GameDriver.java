package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import game.PipleMidlet;

/**
 * The whole game in-process: PipleMidlet started as a phone starts it, keys fed through the
 * canvas, and frames painted into an image, one paint() per frame.
 */
final class GameDriver {

    // raw key codes, as MicroEmulator delivers them
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds();
    }

    final PipleMidlet midlet;
    final GameCanvas canvas;
    final Image frame = Image.createImage(360, 360);
    private final Graphics g = frame.getGraphics();

    private GameDriver(PipleMidlet midlet) throws Exception {
        this.midlet = midlet;
        Method start = PipleMidlet.class.getDeclaredMethod("startApp");
        start.setAccessible(true);
        start.invoke(midlet);
        Field f = PipleMidlet.class.getDeclaredField("canvas");
        f.setAccessible(true);
        canvas = (GameCanvas) f.get(midlet);
    }

    /** Starts the game; with fresh, every record store is deleted first. */
    static GameDriver start(boolean fresh) throws Exception {
        MidpTestEnv.init();
        if (fresh) {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        }
        KeyInput.reset();
        PipleMidlet midlet = MidpTestEnv.createMidlet(PipleMidlet.class);
        // the game's own threads load images too: they find the MIDlet as the current one
        MIDletBridge.setCurrentMIDlet(midlet);
        return new GameDriver(midlet);
    }

    GameScreen menus() {
        return canvas.gameScreen;
    }

    /** Paints one frame, then gives the game's loader threads a moment. */
    void frame() {
        canvas.paint(g);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paints frames until the condition holds; fails after maxFrames. */
    void until(String what, int maxFrames, Condition c) {
        for (int i = 0; i < maxFrames; i++) {
            if (c.holds()) {
                return;
            }
            frame();
        }
        if (!c.holds()) {
            throw new AssertionError("no " + what + " after " + maxFrames + " frames (menu state "
                    + (menus() == null ? "-" : "" + menus().state) + ", canvas state " + GameCanvas.currentState + ")");
        }
    }

    /** Paints frames until the menu screen is in the state and done sliding. */
    void untilMenu(final int state) {
        until("menu state " + state, 600, new Condition() {
            public boolean holds() {
                return menus() != null && menus().state == state && !menus().animating;
            }
        });
    }

    /** A key press and release, each followed by a frame. */
    void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frame();
        canvas.keyReleased(keyCode);
        frame();
    }

    /** Stops the canvas thread; the game quits as on the phone. */
    void stop() {
        canvas.threadRunning = false;
    }

    /** From the first start to the main menu, creating a player named AAAAA in the first slot. */
    void toMainMenu() {
        untilMenu(7);
        press(LEFT_SOFT);       // sound: yes
        untilMenu(18);
        press(FIRE);            // cover: press a key
        untilMenu(26);
        press(FIRE);            // the first, empty, slot
        untilMenu(28);
        for (int i = 0; i < 5; i++) {
            press(DOWN);        // letter A
            press(RIGHT);
        }
        press(FIRE);
        untilMenu(29);
        press(FIRE);            // the boy
        untilMenu(6);
    }
}
