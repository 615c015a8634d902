/*
 * Plays one level of the speed pipe mode through GameDriver: it checks that the source and drain
 * land in opposite bands of the board, solves the level, and checks that the next level loads
 * ready to play. The driver is always stopped in the finally block, even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpeedPipeModeTest {

    @Test
    public void aLevelWithARandomSourceAndDrainIsWonAndTheNextOneLoads() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.cheat();
            game.chooseMode(3);
            game.startLevel();
            PlayScreen play = game.play();
            assertEquals(4, game.canvas.gameMode);
            // the classic board is 10x8; the source goes in cells 0..29 or 50..79, the drain in the other band
            assertEquals(80, play.cells.length);
            // Each position pairs a cell index with the value that cell's first field must hold.
            assertEquals(play.exitPos[1], play.cells[play.exitPos[0]][0]);
            assertEquals(play.entryPos[1], play.cells[play.entryPos[0]][0]);
            // The two comparisons must differ, so exactly one end is below 30; exit 12 with entry
            // 65 gives true != false.
            assertTrue(play.exitPos[0] < 30 != play.entryPos[0] < 30);
            game.solve();
            assertEquals(1, play.roundState);
            game.untilEndMenu();
            game.press(GameDriver.FIRE);    // next
            game.startLevel();
            // The follow-up level starts over at round state 0.
            assertEquals(0, game.play().roundState);
        } finally {
            game.stop();
        }
    }
}
