package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board cells and the modifier layer, each played on the level that shows it. */
public class BoardCellsTest {

    /**
     * Chapter and stage count from 0, so open(6, 2) is w7-3. Each call starts a fresh game with
     * the cheat on.
     */
    private static GameDriver open(int chapter, int stage) throws Exception {
        GameDriver game = GameDriver.start(true);
        game.toMainMenu();
        game.cheat();
        game.openWorldLevel(chapter, stage);
        return game;
    }

    /** Lays the {cell, piece} pairs and runs the water; returns the end (1 won, 2 lost). */
    private static int play(GameDriver game, int[][] route) {
        // Piece codes follow GameDriver.pieceFor: 1 and 2 straight, 3 to 6 corners.
        game.solve(route);
        return game.play().roundState;
    }

    @Test
    public void waterPassesATeleportAPortalAndAWrapEdge() throws Exception {
        GameDriver game = open(6, 2);           // w7-3: teleport 0 from cell 2 to 5, 1 from 17 to 18
        try {
            assertEquals(1, play(game, new int[][] {{1, 1}, {10, 4}, {11, 1}, {12, 6}}));
            game.untilEndMenu();
            // FIRE on the won round's end menu leads to the next level's intro.
            game.press(GameDriver.FIRE);        // w7-4: out at the right edge, in at the left
            game.startLevel();
            assertEquals(1, play(game, new int[][] {{7, 1}, {8, 1}, {9, 1}}));
            game.untilEndMenu();
            game.press(GameDriver.FIRE);        // w7-5: out at the top, in at the bottom
            game.startLevel();
            assertEquals(1, play(game, new int[][] {{2, 2}, {12, 5}, {13, 1}}));
        } finally {
            game.stop();
        }
        // The first game is stopped before this one starts, because only one game may run at a
        // time.
        game = open(6, 6);                      // w7-7: the corner's wrap leads right to left
        try {
            assertEquals(1, play(game, new int[][] {{2, 1}, {3, 1}, {4, 1}}));
        } finally {
            game.stop();
        }
    }

    @Test
    public void fireTurnsASwapTile() throws Exception {
        GameDriver game = open(3, 6);           // w4-7: corners at 2 and 12 face the wrong way
        try {
            for (int cell : new int[] {2, 12}) {
                game.moveCursorTo(cell);
                game.press(GameDriver.FIRE);
            }
            // After the two presses, the corner at cell 2 reads as type 6.
            assertEquals(6, game.play().cells[2][0]);
            assertEquals(1, play(game, new int[][] {{1, 1}, {7, 2}, {13, 1}}));
        } finally {
            game.stop();
        }
    }

    @Test
    public void waterThroughHiddenPipesScoresTheirBonus() throws Exception {
        GameDriver game = open(4, 5);           // w5-6: hidden pipes at 6 and 8 on the way
        try {
            assertEquals(1, play(game, new int[][] {{7, 1}}));
            game.untilEndMenu();
            // Each of the two hidden pipes is worth at least 500.
            assertTrue("" + game.play().totalScore, game.play().totalScore >= 2 * 500);
        } finally {
            game.stop();
        }
    }

    @Test
    public void colouredWaterReachesOnlyTheDrainOfItsColour() throws Exception {
        int[][] toBlue = {{6, 1}, {7, 1}, {8, 3}, {3, 5}}, toRed = {{6, 1}, {7, 1}, {8, 6}, {13, 4}};
        for (int k = 0; k < 2; k++) {
            GameDriver game = open(5, 5);       // w6-6: red water, a blue drain above, a red one below
            try {
                // The red water sent to the blue drain loses (2), and sent to the red drain wins
                // (1).
                assertEquals(k == 0 ? 2 : 1, play(game, k == 0 ? toBlue : toRed));
            } finally {
                game.stop();
            }
        }
    }

    @Test
    public void obstaclesAndClosedCellsRefuseAPiece() throws Exception {
        GameDriver game = open(6, 1);           // w7-2: obstacles 18, 21, 22, 23 on top, 17 below
        try {
            PlayScreen p = game.play();
            for (int cell : new int[] {0, 1, 2, 3, 11}) {
                int type = p.cells[cell][0];
                // The queue's last entry is the piece FIRE lays, and the one before it comes next.
                int piece = p.queue[p.queueLength - 1][0], next = p.queue[p.queueLength - 2][0];
                game.moveCursorTo(cell);
                game.press(GameDriver.FIRE);
                // Unchanged cell type and queue mean no piece was used on the refused cell.
                assertEquals(type, p.cells[cell][0]);
                assertEquals(piece, p.queue[p.queueLength - 1][0]);
                assertEquals(next, p.queue[p.queueLength - 2][0]);
            }
        } finally {
            game.stop();
        }
    }

    @Test
    public void waterRunsThroughPreBuiltPipes() throws Exception {
        GameDriver game = open(1, 6);           // w2-7: fixed straight, cross, double corner and one-way
        try {
            assertEquals(1, play(game, new int[][] {{9, 1}}));
        } finally {
            game.stop();
        }
    }
}
