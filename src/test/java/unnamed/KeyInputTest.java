/*
 * Exercises KeyInput's latched key model directly. press and release record raw key codes, update
 * turns them into per-frame pressed and held bits, and matchSequence watches the recent presses.
 * Each test starts from reset followed by update so that no key from an earlier test still counts.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest {

    /**
     * Raw codes as the canvas receives them: negative device codes for up and the centre key, and
     * 53, the character code of '5'.
     */
    private static final int UP = -1, FIRE = -5, KEY_5 = 53;

    @Before
    public void forgetKeys() {
        KeyInput.reset();
        KeyInput.update();
    }

    @Test
    public void aHeldKeyIsPressedOnlyInTheFrameItWentDown() {
        KeyInput.press(UP);
        KeyInput.update();
        assertTrue(KeyInput.isPressed(1));
        assertTrue(KeyInput.isHeld(1));
        KeyInput.update();
        assertFalse(KeyInput.isPressed(1));
        assertTrue(KeyInput.isHeld(1));
        KeyInput.release(UP);
        KeyInput.update();
        assertTrue(KeyInput.noKeyHeld());
    }

    @Test
    public void aTapBetweenTwoFramesIsNotLost() {
        KeyInput.press(FIRE);
        KeyInput.release(FIRE);
        KeyInput.update();
        // 262144 is the bit the centre key sets; the press still counts although the key was
        // released before the update.
        assertTrue(KeyInput.isPressed(262144));
        assertTrue(KeyInput.anyKeyPressed());
        KeyInput.update();
        assertFalse(KeyInput.anyKeyPressed());
    }

    @Test
    public void key5IsAlsoTheCentreKey() {
        KeyInput.press(KEY_5);
        KeyInput.update();
        assertTrue(KeyInput.isPressed(262144));
        // 16 << 5 is 512, the bit for key 5 itself, set alongside the centre bit.
        assertTrue(KeyInput.isPressed(16 << 5));
    }

    @Test
    public void clearedPressDoesNotFire() {
        KeyInput.press(FIRE);
        KeyInput.clear();
        KeyInput.update();
        assertFalse(KeyInput.isPressed(262144));
        assertTrue(KeyInput.noKeyHeld());
    }

    @Test
    public void cheatSequenceMatchesOnceAfterItsLastKey() {
        // The key bits the cheat expects, one for each key typed below and in the same order.
        int[] cheat = {16384, 32768, 32, 32768};
        int[] keys = {'*', '#', '1', '#'};
        KeyInput.press('#'); // a stray key before the sequence does not matter
        for (int i = 0; i < keys.length; i++) {
            assertFalse(KeyInput.matchSequence(cheat));
            KeyInput.press(keys[i]);
            KeyInput.release(keys[i]);
            KeyInput.update();
            // Two updates per key end each press before the next one, as separate taps by a player
            // would.
            KeyInput.update();
        }
        assertTrue(KeyInput.matchSequence(cheat));
        assertFalse(KeyInput.matchSequence(cheat));
    }
}
