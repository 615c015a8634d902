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
            game.openWorldLevel();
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

    @Test
    public void waterLeakingFromAnOpenPipeLosesTheRound() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openWorldLevel();
            game.startLevel();
            int[][] route = game.route();
            game.moveCursorTo(route[0][0]);
            game.press(GameDriver.FIRE);    // whatever piece: the water goes no further than it
            game.runWater();
            assertEquals(2, game.play().cellCount);
            assertTrue(game.play().elapsed3 > game.play().timeLimit);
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
            game.solve();
            game.untilEndMenu();
            game.press(GameDriver.FIRE);        // next: level 2 hides the box that opens arcade
            game.startLevel();
            assertTrue(game.play().animating3);
            assertEquals(0, game.menus().unlockStates[1]);
            game.solve(game.route(game.play().barX));
            assertEquals(1, game.play().cellCount);
            assertEquals(1, game.menus().unlockStates[1]);
            game.untilEndMenu();
            game.quitToMainMenu();
            assertTrue(GameDriver.saved("boxAAAAA", "boxData").startsWith("0,1,"));  // kept after an exit
            game.chooseMode(1);
            game.untilMenu(19);                 // the arcade grid
        } finally {
            game.stop();
        }
    }
}
