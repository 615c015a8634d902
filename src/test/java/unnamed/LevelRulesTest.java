package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The level rules, each played on the arcade level that uses it. */
public class LevelRulesTest {

    /** From a fresh start through the cheat to arcade level a(index + 1), started. */
    private static GameDriver arcade(int index) throws Exception {
        // Index 0 opens a1, because each RIGHT moves one level along the list, so arcade(3) starts
        // a4.
        GameDriver game = GameDriver.start(true);
        game.toMainMenu();
        game.cheat();
        game.chooseMode(1);
        game.untilMenu(19);
        for (int i = 0; i < index; i++) {
            game.press(GameDriver.RIGHT);
        }
        game.press(GameDriver.FIRE);
        game.startLevel();
        return game;
    }

    private static int current(GameDriver game) {
        // The piece to lay next is the last one in the queue, and its first entry is the piece
        // code.
        return game.play().queue[game.play().queueLength - 1][0];
    }

    /** Lays the piece code onto cell, the pieces before it onto the spare cell. */
    private static void lay(GameDriver game, int cell, int code, int spare) {
        // The 400-try bound makes a level that never deals the code fail the assert below instead
        // of looping forever.
        for (int i = 0; i < 400 && current(game) != code; i++) {
            game.moveCursorTo(spare);
            game.press(GameDriver.FIRE);
        }
        assertEquals(code, current(game));
        game.moveCursorTo(cell);
        game.press(GameDriver.FIRE);
    }

    /** The codes of 150 pieces from the queue, the rest dropped onto the spare cell. */
    private static Set<Integer> pieces(int level, int spare) throws Exception {
        GameDriver game = arcade(level);
        try {
            Set<Integer> seen = new HashSet<Integer>();
            game.moveCursorTo(spare);
            // Across 150 pieces every allowed code should turn up, and a barred code must not
            // appear in any of them.
            for (int i = 0; i < 150; i++) {
                seen.add(current(game));
                game.press(GameDriver.FIRE);
            }
            return seen;
        } finally {
            game.stop();
        }
    }

    private static void assertPieces(Set<Integer> seen, int[] allowed, int[] barred) {
        for (int i = 0; i < allowed.length; i++) {
            assertTrue(seen + " lacks " + allowed[i], seen.contains(allowed[i]));
        }
        for (int i = 0; i < barred.length; i++) {
            assertFalse(seen + " has " + barred[i], seen.contains(barred[i]));
        }
    }

    @Test
    public void theQueueHandsOutThePiecesItsFlagsAllow() throws Exception {
        // a13 random + slow, a14 single, a15 bridge + double corners
        assertPieces(pieces(12, 0), new int[] {115, 55, 56}, new int[] {82, 83, 84, 36, 37, 38, 39});
        assertPieces(pieces(13, 0), new int[] {36, 37, 38, 39}, new int[] {115, 55, 56, 82, 83, 84});
        assertPieces(pieces(14, 10), new int[] {82, 83, 84}, new int[] {115, 55, 56, 36, 37, 38, 39});
    }

    @Test
    public void waterCrossesOverABridgeLaidOnAPipe() throws Exception {
        GameDriver game = arcade(3);      // a4: two sources, a fixed vertical pipe between them
        try {
            lay(game, 4, 82, 10);
            // Laying the bridge on the fixed pipe turns cell 4 into code 7.
            assertEquals(7, game.play().cells[4][0]);
            game.runWater();
            // roundState 1 is a won round and 2 a lost one, as the time-limit test shows.
            assertEquals(1, game.play().roundState);
        } finally {
            game.stop();
        }
    }

    @Test
    public void twoFlowsTurnThroughADoubleCorner() throws Exception {
        GameDriver game = arcade(2);      // a3: left to down and right to up through one cell
        try {
            lay(game, 4, 83, 10);
            game.runWater();
            assertEquals(1, game.play().roundState);
        } finally {
            game.stop();
        }
    }

    @Test
    public void aOneWayPipeRefusesWaterAgainstItsArrow() throws Exception {
        GameDriver game = arcade(4);      // a5: water runs right from cell 5 to 9
        try {
            lay(game, 6, 37, 0);          // arrow along the water
            lay(game, 7, 36, 0);          // arrow against it
            lay(game, 8, 1, 0);
            game.runWater();
            // The round is lost, because the water stops at the pipe laid against its arrow.
            assertEquals(2, game.play().roundState);
            assertTrue(game.play().cells[6][10] != 0);  // out of 37 to the right, not out of 36
            assertEquals(0, game.play().cells[7][9]);
        } finally {
            game.stop();
        }
    }

    @Test
    public void theTimeLimitRunningOutLosesTheLevel() throws Exception {
        final GameDriver game = arcade(6);      // a7: 15 seconds, the water starts after 20
        try {
            assertTrue(game.play().timeLimited);
            lay(game, 5, 1, 0);
            lay(game, 6, 1, 0);
            // The 100000 bound only caps the wait. The 15-second limit runs out before the water
            // starts at 20, so only the timer can end the round.
            game.until("the time limit", 100000, new GameDriver.Condition() {
                public boolean holds() {
                    return game.play().roundState != 0;
                }
            });
            assertEquals(2, game.play().roundState);
            // timeLeft stops at 0 and does not go below it.
            assertEquals(0, game.play().timeLeft);
        } finally {
            game.stop();
        }
    }

    @Test
    public void winMode2CountsOnlyTheMustPassPipes() throws Exception {
        GameDriver game = arcade(7);      // a8: winStep 1, the must-pass pipe at cell 2
        try {
            // up, over the must-pass pipe and down: five pipes, one of them must-pass
            game.solve(new int[][] {{6, 3}, {1, 5}, {3, 6}, {8, 4}});
            assertEquals(1, game.play().roundState);
            // Five pipes are crossed, but only the one must-pass pipe is counted, so the count is
            // 1 rather than 5.
            assertEquals(1, game.play().colorTimer);
        } finally {
            game.stop();
        }
    }

    @Test
    public void aSwitchSendsOneFlowToTwoDrains() throws Exception {
        GameDriver game = arcade(9);      // a10: the source above the switch at cell 7
        try {
            lay(game, 6, 1, 10);
            lay(game, 8, 1, 10);
            game.runWater();
            assertEquals(1, game.play().roundState);
        } finally {
            game.stop();
        }
    }

    @Test
    public void aWideBoardStartsItsViewWhereTowardSays() throws Exception {
        GameDriver game = arcade(10);     // a11: 12 columns, toward:1, the source on the right
        try {
            PlayScreen play = game.play();
            assertEquals(1, play.scrollMode);
            // The view starts shifted by 2 * 21 = 42 pixels, toward the source on the right.
            assertEquals(-2 * 21, play.scrollOffsetX);
            game.solve();
            assertEquals(1, play.roundState);
        } finally {
            game.stop();
        }
    }
}
