/*
 * Plays the first boss stage on a fresh save with the cheat on. It goes through the difficulty,
 * board-size and stage menus, wins with the driver's route and checks the saved boss record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossModeTest {

    @Test
    public void aWonBoardIsPlayedFromItsPieceListAndSaved() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.cheat();
            game.chooseMode(2);
            game.untilMenu(20);         // difficulty
            game.press(GameDriver.FIRE);
            game.untilMenu(21);         // board size 3X3
            game.press(GameDriver.FIRE);
            game.untilMenu(22);         // stage 1
            game.press(GameDriver.FIRE);
            game.startLevel();
            // Mode 3 makes solve put each misfit piece on its own spare cell, one piece per cell.
            assertEquals(3, game.canvas.gameMode);
            game.solve();
            assertEquals(1, game.play().roundState);
            game.untilEndMenu();
            int score = game.play().totalScore;
            int medal = game.play().medalRank;
            game.quitToMainMenu();
            String saved = GameDriver.saved("boneDataAAAAA", "boneData");
            // The record is comma-separated. For a score of 1200 and medal 2 it must begin
            // "1,1200,2,1,".
            assertTrue(saved, saved.startsWith("1," + score + "," + medal + ",1,"));
        } finally {
            game.stop();
        }
    }
}
