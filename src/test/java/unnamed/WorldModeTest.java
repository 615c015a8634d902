package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldModeTest {

    @Test
    public void aWonLevelSavesItsScoreAndMedalAndOpensTheNextLevel() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.chooseMode(0);
            game.untilMenu(1);          // chapter map
            game.press(GameDriver.FIRE);
            game.untilMenu(2);          // level list
            game.press(GameDriver.FIRE);
            game.startLevel();
            game.solve();
            assertEquals(1, game.play().cellCount);
            game.untilEndMenu();
            int score = game.play().cooldown;
            int medal = game.play().endTick;
            assertTrue(score > 0);
            game.quitToMainMenu();
            String saved = GameDriver.saved("worldData7AAAAA", "worldData");
            assertTrue(saved, saved.startsWith("1," + score + "," + medal + ",1,"));
        } finally {
            game.stop();
        }
    }
}
