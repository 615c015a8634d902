/*
 * Plays world mode through GameDriver, and each test goes from the main menu into a world level
 * and stops the driver in finally. The tests cover a win that saves its score and medal, a leak
 * that loses the round, and mission boxes that unlock modes and persist after an exit. They also
 * cover a tutorial that holds the round while its lines show, and a boss that attacks a board
 * filled with pieces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldModeTest {

    @Test
    public void aWonLevelSavesItsScoreAndMedalAndOpensTheNextLevel() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.startLevel();
            game.solve();
            assertEquals(1, game.play().roundState);
            game.untilEndMenu();
            // The score and medal are read at the end menu, after they are final, and compared
            // with the saved record below.
            int score = game.play().totalScore;
            int medal = game.play().medalRank;
            assertTrue(score > 0);
            game.quitToMainMenu();
            String saved = GameDriver.saved("worldData7AAAAA", "worldData");
            // The record must start with 1, then the score and the medal, then 1.
            assertTrue(saved, saved.startsWith("1," + score + "," + medal + ",1,"));
        } finally {
            game.stop();
        }
    }

    @Test
    public void waterLeakingFromAnOpenPipeLosesTheRound() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.startLevel();
            int[][] route = game.route();
            // A single piece at the start of the route leaves the water nowhere to go beyond it.
            game.moveCursorTo(route[0][0]);
            game.press(GameDriver.FIRE);    // whatever piece: the water goes no further than it
            game.runWater();
            assertEquals(2, game.play().roundState);
            // The loss comes from the leak gauge passing its maximum.
            assertTrue(game.play().leakGauge > game.play().leakGaugeMax);
            game.untilEndMenu();    // the lose panel's menu
        } finally {
            game.stop();
        }
    }

    @Test
    public void waterThroughAMissionBoxOpensItsMode() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.startLevel();
            // The route is forced through boxCell, so the water passes the hidden box.
            game.solve(game.route(game.play().boxCell));   // level 1 hides the story intro's box
            assertEquals(1, game.menus().unlockStates[0]);
            game.untilEndMenu();
            game.press(GameDriver.FIRE);        // next: level 2 hides the box that opens arcade
            game.startLevel();
            assertTrue(game.play().boxMission);
            // The arcade unlock state must go from 0 before the box to 1 after it.
            assertEquals(0, game.menus().unlockStates[1]);
            game.solve(game.route(game.play().boxCell));
            assertEquals(1, game.play().roundState);
            assertEquals(1, game.menus().unlockStates[1]);
            game.untilEndMenu();
            game.quitToMainMenu();
            // The box state must still be there after the game quits to the main menu.
            assertTrue(GameDriver.saved("boxAAAAA", "boxData").startsWith("1,1,"));  // kept after an exit
            game.chooseMode(1);
            game.untilMenu(19);                 // the arcade grid
            // and each of the 14 box cells hides in one world level
            boolean[] hidden = new boolean[14];
            // Scans 7 worlds with 8 levels each, 56 files in all; a line reading boxmission:yes is
            // followed by a 1-based box number, so box 1 marks hidden[0].
            for (int w = 1; w <= 7; w++) {
                for (int level = 1; level <= 8; level++) {
                    String[] lines = new TextRenderer().loadStrings("/world/w" + w + "-" + level + ".lang");
                    for (int i = 1; i < lines.length; i++) {
                        if (lines[i - 1].equals("boxmission:yes")) {
                            hidden[Integer.parseInt(lines[i]) - 1] = true;
                        }
                    }
                }
            }
            // Comparing the printed array shows which box has no level.
            assertEquals("[true, true, true, true, true, true, true, true, true, true, true, true, true, true]",
                    java.util.Arrays.toString(hidden));
        } finally {
            game.stop();
        }
    }

    @Test
    public void aTutorialShowsItsLinesAndHandBeforeTheRound() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.untilIntro();
            game.press(GameDriver.FIRE);
            final PlayScreen p = game.play();
            // The hand positions are compared with each fireTimes entry minus one.
            int[] handOn = {30, 31, 39};        // the source, the cell beside it, the drain
            for (int line = 0; line < 3; line++) {
                game.frame();
                assertTrue(PlayScreen.tutorialActive);
                assertEquals(0, p.introFrame);    // the round waits for the reading
                // levelTimes at animIndex holds the dialog key of the line being shown.
                assertEquals(TextKeys.DIALOG_0_0[line], p.levelTimes[p.animIndex]);
                assertEquals(handOn[line], p.fireTimes[p.fireCount] - 1);
                // DOWN moves the tutorial on to its next line, and after the third line the
                // tutorial closes.
                game.press(GameDriver.DOWN);
            }
            assertFalse(PlayScreen.tutorialActive);
            // The intro must run past introLength within 600 steps of the driver.
            game.until("play", 600, new GameDriver.Condition() {
                public boolean holds() {
                    return p.introFrame > p.introLength;
                }
            });
            game.solve();
            assertEquals(1, p.roundState);
        } finally {
            game.stop();
        }
    }

    @Test
    public void aBossAttacksTheBoardUntilTheRoundEnds() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.cheat();
            game.openWorldLevel(3, 7);          // world 4's boss: meteors
            final PlayScreen p = game.play();
            assertTrue(p.boss);
            for (int cell = 0; cell < p.cells.length; cell++) {
                // Each cell whose first field is 16 gets a piece placed on it.
                if (p.cells[cell][0] == 16) {   // a pipe on every cell: whatever the boss aims at is hit
                    game.moveCursorTo(cell);
                    game.press(GameDriver.FIRE);
                }
            }
            game.until("a boss attack on the board", 3000, new GameDriver.Condition() {
                public boolean holds() {
                    for (int i = 0; i < p.cells.length; i++) {
                        // A positive field 36 on any cell counts as a boss hit.
                        if (p.cells[i][36] > 0) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The round may end either way; the test only needs it to reach the end menu.
            game.solve(game.route(p.boxCell));     // won, or lost to the hits
            game.untilEndMenu();
        } finally {
            game.stop();
        }
    }
}
