/*
 * Checks the music switch at start-up and on the sound screen. 400 is Player.STARTED, the state of
 * a playing player, so the first test expects any other state after sound is declined.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void noAtTheStartLeavesTheMusicOff() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            // Menu 7 asks whether sound is wanted; menu 18 follows the answer.
            game.untilMenu(7);
            game.press(GameDriver.RIGHT_SOFT);  // sound: no
            game.untilMenu(18);
            assertFalse(game.canvas.musicOn);
            assertEquals(0, game.canvas.musicVolume);
            assertTrue(game.canvas.musicPlayer.getState() != 400);
        } finally {
            game.stop();
        }
    }

    @Test
    public void theSoundScreenSwitchesTheMusicAndSetsItsVolume() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();              // with the sound on: the title music plays
            assertTrue(game.canvas.musicOn);
            assertEquals(400, game.canvas.musicPlayer.getState());
            game.openMainMenuEntry(TextKeys.SOUND);
            game.untilMenu(30);
            game.press(GameDriver.FIRE);    // music off
            assertFalse(game.canvas.musicOn);
            assertEquals(0, game.canvas.musicVolume);
            game.press(GameDriver.FIRE);    // on again, at the volume it had
            assertTrue(game.canvas.musicOn);
            assertEquals(100, game.canvas.musicVolume);
            game.press(GameDriver.DOWN);
            // With the volume line selected, each LEFT step takes 10 off, so 100 becomes 90 and
            // the label shows it out of 100.
            game.press(GameDriver.LEFT);    // the volume goes down a step while left is held
            assertEquals(90, game.canvas.musicVolume);
            assertEquals("90 / 100", game.menus().settingsItems[1]);
        } finally {
            game.stop();
        }
    }
}
