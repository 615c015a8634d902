/*
 * Plays through the pause menu of a world level, and the quit from a level intro. A piece is laid
 * on the cursor cell before the restart so that the restart can be seen to clear it. Both the
 * restart and the return to the main menu pass through a confirm dialog that the left soft key
 * accepts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void pauseResumesRestartsAndQuitsWithItsConfirms() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.startLevel();

            game.press(GameDriver.LEFT_SOFT);   // pause
            assertTrue(GameCanvas.pauseMenuOpen);
            game.press(GameDriver.FIRE);        // resume
            assertFalse(GameCanvas.pauseMenuOpen);
            // The cursor cell is noted so that the same cell can be checked after the restart.
            int cell = game.play().cursor;
            game.press(GameDriver.FIRE);        // a piece on the board
            // 16 is what this cell holds at the level start, as the check after the restart
            // confirms.
            assertTrue(game.play().cells[cell][0] != 16);

            game.press(GameDriver.LEFT_SOFT);
            game.press(GameDriver.DOWN);
            game.press(GameDriver.DOWN);
            game.press(GameDriver.FIRE);        // help
            assertTrue(game.menus().pauseHelpOpen);
            game.press(GameDriver.RIGHT_SOFT);
            assertFalse(game.menus().pauseHelpOpen);

            game.press(GameDriver.DOWN);
            game.press(GameDriver.FIRE);        // restart asks first
            assertTrue(game.menus().dialogOpen);
            game.press(GameDriver.LEFT_SOFT);
            // Accepting restarts the level, so the start of the level is waited for again.
            game.startLevel();
            assertEquals(16, game.play().cells[cell][0]);

            game.press(GameDriver.LEFT_SOFT);
            game.press(GameDriver.DOWN);
            game.press(GameDriver.DOWN);
            game.press(GameDriver.DOWN);
            game.press(GameDriver.FIRE);        // main menu asks first
            assertTrue(game.menus().dialogOpen);
            game.press(GameDriver.LEFT_SOFT);
            game.untilMenu(6);
            // Once the level has been left for the main menu, play() returns null.
            assertEquals(null, game.play());
        } finally {
            game.stop();
        }
    }

    @Test
    public void theLevelIntroAsksBeforeQuitting() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.untilIntro();
            // Right soft on the intro asks for a confirm instead of quitting at once.
            game.press(GameDriver.RIGHT_SOFT);
            assertTrue(game.menus().dialogOpen);
            game.press(GameDriver.LEFT_SOFT);
            game.untilMenu(6);
        } finally {
            game.stop();
        }
    }
}
