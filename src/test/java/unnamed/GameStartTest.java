/*
 * Drives a fresh game through its intro screens and checks that it lands in the main menu with the
 * default player name AAAAA and Play as the first menu item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStartTest {

    @Test
    public void startsThroughTheIntroScreensToTheMainMenu() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            assertEquals(GameCanvas.MAIN, GameCanvas.currentState);
            assertEquals("AAAAA", game.canvas.name);
            assertEquals(game.canvas.labels[TextKeys.PLAY], game.menus().mainMenuItems[0]);
        } finally {
            game.stop();
        }
    }
}
