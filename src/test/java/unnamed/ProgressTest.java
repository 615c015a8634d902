/*
 * Checks that progress survives a restart. A world level is solved on a fresh game, then the game
 * is started again with false, the saved player is chosen, and its scores, unlocks and efforts are
 * read back. The second test writes the effort record straight through SaveStore before the
 * restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgressTest {

    @Test
    public void scoresAndUnlocksAreThereAfterARestart() throws Exception {
        GameDriver game = GameDriver.start(true);
        int score;
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.startLevel();
            game.solve();
            game.untilEndMenu();
            // The score is read once the end menu is up, when the level's total has been reached.
            score = game.play().totalScore;
            game.quitToMainMenu();
        } finally {
            game.stop();
        }
        game = GameDriver.start(false);
        try {
            game.toPlayerSelect();
            game.press(GameDriver.FIRE);        // the saved player
            game.untilMenu(6);
            // Row 0 holds the first level's best score as a string; row 1, column 0 reads 1 once
            // the next level is unlocked.
            assertEquals(score + "", game.canvas.worldArr[0][1]);
            assertEquals("1", game.canvas.worldArr[1][0]);
            game.openMainMenuEntry(TextKeys.STATS);
            game.untilMenu(31);
            assertEquals("AAAAA", game.menus().statPlayerName);
            assertEquals(score, game.menus().statWorldBest);
        } finally {
            game.stop();
        }
    }

    @Test
    public void unlockedEffortsAreBrowsedOnTheStatsScreen() throws Exception {
        PlayerTest.firstStart();
        SaveStore store = new SaveStore();
        store.open("effortAAAAA");
        // Of the 15 flags, those at index 1 and 3 are set; the record lives in the store named
        // effort plus the player name.
        store.write("effData", "0,1,0,1,0,0,0,0,0,0,0,0,0,0,0");
        store.close();
        GameDriver game = GameDriver.start(false);
        try {
            game.toPlayerSelect();
            game.press(GameDriver.FIRE);
            game.untilMenu(6);
            game.openMainMenuEntry(TextKeys.STATS);
            game.untilMenu(31);
            // Each RIGHT steps to the next unlocked effort: effort 1, then effort 3, then -1 with
            // the cursor back at 0 after the last.
            int[][] pages = {{1, 1}, {3, 2}, {-1, 0}};  // effort shown, "n / count"
            for (int i = 0; i < pages.length; i++) {
                game.press(GameDriver.RIGHT);
                assertEquals(pages[i][0], game.canvas.selectedEffort);
                assertEquals(pages[i][1], game.canvas.effortCursor);
            }
            assertEquals(2, game.canvas.effCount);
        } finally {
            game.stop();
        }
    }
}
