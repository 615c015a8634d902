/*
 * Plays an arcade level on a fresh save with the cheat on and wins it by laying the route
 * GameDriver works out. It then checks that the round's total score is what the player's store
 * holds afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArcadeModeTest {

    @Test
    public void aWonArcadeLevelKeepsTheBestScore() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.cheat();
            game.chooseMode(1);
            game.untilMenu(19);         // the 16-level grid
            game.press(GameDriver.FIRE);
            game.startLevel();
            game.solve();
            assertEquals(1, game.play().roundState);
            game.untilEndMenu();
            int score = game.play().totalScore;
            assertTrue(score > 0);
            game.quitToMainMenu();
            // The store name is the key followed by AAAAA, the player name that toMainMenu typed.
            // The stored value is the score written as decimal text.
            assertEquals(score + "", GameDriver.saved("arcadDataAAAAA", "arcadData"));
        } finally {
            game.stop();
        }
    }
}
