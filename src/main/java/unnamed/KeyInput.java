package unnamed;

/**
 * Static key state. The canvas hands raw MIDP key codes to press/release as they arrive; update()
 * runs once per frame before the game logic and fixes this frame's view, which the game then
 * tests with bit masks ((bits & mask) != 0).
 *
 * Masks: 1 up, 2 down, 4 left, 8 right, 16 << d for digit d ('0' = 16 ... '9' = 8192), 16384 '*',
 * 32768 '#', 65536 left soft key, 131072 right soft key, 262144 fire/centre (also key '5').
 */
public final class KeyInput {

    /** Touch taps; nothing sets them on a keypad phone, reset() clears them. */
    public static boolean backTapped, leftTapped, rightTapped;

    // keys down now (between press and release)
    private static int down;
    // keys that went down since the last update()
    private static int latched;
    // this frame's view: keys that went down, keys held
    private static int pressed;
    private static int held;

    // the latest key presses, oldest first once the ring has wrapped
    private static final int[] history = new int[16];
    private static int historyCount;

    private KeyInput() {
    }

    /** Maps a raw key code to its mask; 0 for keys the game does not use. */
    private static int maskOf(int keyCode) {
        switch (keyCode) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 4;
            case -4: return 8;
            case -5: return 262144;
            case -6: return 65536;
            case -7: return 131072;
            case 42: return 16384;
            case 35: return 32768;
            // Key '5' sets both its digit bit and the fire bit, so either mask sees it.
            case 53: return (16 << 5) | 262144;
            default:
                if (keyCode >= 48 && keyCode <= 57) {
                    // '7' is code 55, giving 16 << 7 = 2048.
                    return 16 << (keyCode - 48);
                }
                return 0;
        }
    }

    /**
     * Locked together with update(), because key events arrive on a different thread from the game
     * loop.
     */
    public static synchronized void press(int keyCode) {
        int mask = maskOf(keyCode);
        if (mask == 0) {
            return;
        }
        down |= mask;
        latched |= mask;
        // A ring of 16: the count keeps growing, and slot count % 16 is overwritten.
        history[historyCount % history.length] = mask;
        historyCount++;
    }

    public static synchronized void release(int keyCode) {
        // A key the game does not use has mask 0, so its release changes nothing.
        down &= ~maskOf(keyCode);
    }

    /**
     * Takes this frame's view. A key pressed and released since the last update still counts as
     * pressed and held for this frame.
     */
    public static synchronized void update() {
        pressed = latched;
        // latched is included so a press and release inside one frame still shows as held.
        held = down | latched;
        latched = 0;
    }

    /** True if a key in mask went down since the previous update. */
    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** True if a key in mask is held this frame. */
    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static boolean noKeyHeld() {
        return held == 0;
    }

    public static boolean anyKeyPressed() {
        return pressed != 0;
    }

    /**
     * True when the last masks.length key presses, in order, match masks. A match uses up those
     * presses, so the sequence has to be entered again to match again.
     */
    public static synchronized boolean matchSequence(int[] masks) {
        int n = masks.length;
        if (n == 0 || n > history.length || n > historyCount) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            // These are the n latest presses, oldest first: with historyCount 20 and n 3 the slots
            // are 1, 2 and 3.
            int entry = history[(historyCount - n + i) % history.length];
            // A mask with several bits matches a press of any of those keys.
            if ((entry & masks[i]) == 0) {
                return false;
            }
        }
        // This clears the whole history, not only the matched presses.
        historyCount = 0;
        return true;
    }

    /** Forgets held, pressed and latched keys, so the current press cannot fire again. */
    public static synchronized void clear() {
        down = 0;
        latched = 0;
        pressed = 0;
        held = 0;
    }

    /** clear() plus the touch flags. */
    public static void reset() {
        clear();
        backTapped = false;
        leftTapped = false;
        rightTapped = false;
    }
}
