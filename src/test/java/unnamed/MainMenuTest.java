/*
 * Walks the main menu with a scripted game and the JAD properties that MidpTestEnv.appProperties
 * serves. A test sets a property before GameDriver.start so the MIDlet reads it at launch, then
 * clears the table in finally, because the table is static and every later test would see it.
 * MidpTestEnv.platformRequests and MidpTestEnv.destroyed record what the MIDlet asked the phone to
 * do.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void everyEntryOpensItsScreenAndBackReturns() throws Exception {
        MidpTestEnv.appProperties.put("MIDlet-Version", "1.2.3");
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            // Each pair is a menu label key and the menu state its screen opens in; for example,
            // HELP opens state 9 and EXIT opens state 11.
            int[][] entries = {{TextKeys.STATS, 31}, {TextKeys.HELP, 9}, {TextKeys.BOX, 23},
                    {TextKeys.SOUND, 30}, {TextKeys.CREDITS, 10}, {TextKeys.EXIT, 11}};
            for (int i = 0; i < entries.length; i++) {
                game.openMainMenuEntry(entries[i][0]);
                game.untilMenu(entries[i][1]);
                // The right soft key backs out of every one of these screens, the exit confirm
                // included, to state 6.
                game.press(GameDriver.RIGHT_SOFT);
                game.untilMenu(6);
            }
            // no "More games" address in the JAD: no entry for it
            assertFalse(java.util.Arrays.asList(game.menus().mainMenuItems).contains(game.canvas.labels[TextKeys.MORE_GAMES]));
        } finally {
            game.stop();
            MidpTestEnv.appProperties.clear();
        }
    }

    @Test
    public void helpPagesTurnAndCreditsShowTheVersion() throws Exception {
        MidpTestEnv.appProperties.put("MIDlet-Version", "1.2.3");
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openMainMenuEntry(TextKeys.HELP);
            game.untilMenu(9);
            game.press(GameDriver.RIGHT);
            // Right on the first help page moves the index from 0 to 1; two lefts then go back
            // past the first page and wrap round to index HELP_PAGES.length.
            assertEquals(1, game.menus().selectedIndex);
            game.press(GameDriver.LEFT);
            game.press(GameDriver.LEFT);
            assertEquals(TextKeys.HELP_PAGES.length, game.menus().selectedIndex);
            game.press(GameDriver.RIGHT_SOFT);
            game.untilMenu(6);
            game.openMainMenuEntry(TextKeys.CREDITS);
            game.untilMenu(10);
            for (int i = 0; i < 200; i++) {
                game.frame();
            }
            // The line is built from MIDlet-Version as set above.
            assertTrue(java.util.Arrays.asList(game.menus().creditLines).contains("VERSION: 1.2.3"));
        } finally {
            game.stop();
            MidpTestEnv.appProperties.clear();
        }
    }

    @Test
    public void moreGamesOpensTheAddressFromTheJad() throws Exception {
        MidpTestEnv.appProperties.put("URL_ECAP_GMG", "http://localhost/");
        // The request log is cleared first so that lastElement is the address this test caused.
        MidpTestEnv.platformRequests.clear();
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openMainMenuEntry(TextKeys.MORE_GAMES);
            assertEquals("http://localhost/", MidpTestEnv.platformRequests.lastElement());
        } finally {
            game.stop();
            MidpTestEnv.appProperties.clear();
        }
    }

    @Test
    public void exitAsksAndThenEndsTheMidlet() throws Exception {
        GameDriver game = GameDriver.start(true);
        game.toMainMenu();
        game.openMainMenuEntry(TextKeys.EXIT);
        game.untilMenu(11);
        // The counter is compared with its value before the answer, since it counts across every
        // test in the JVM.
        int destroyed = MidpTestEnv.destroyed;
        game.press(GameDriver.LEFT_SOFT);   // yes
        // Joining pipeThread for up to 5 seconds lets the exit finish before the count is checked.
        game.canvas.pipeThread.join(5000);
        assertEquals(destroyed + 1, MidpTestEnv.destroyed);
    }
}
