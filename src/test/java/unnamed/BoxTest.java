/*
 * Opens the box from the main menu twice. Without the cheat, the story cell does not respond.
 * After the cheat's '*', the story cell shows its intro, an item cell shows an info popup, and a
 * later story cell opens its picture screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoxTest {

    @Test
    public void lockedCellsStayShutAndOpenedOnesShowTheirStory() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.openMainMenuEntry(TextKeys.BOX);
            game.untilMenu(23);
            game.press(GameDriver.FIRE);        // the story cell is still locked
            // Still in state 23 means the FIRE on the locked cell was ignored.
            assertEquals(23, game.menus().state);
            // The right soft key leaves the box for the main menu, state 6.
            game.press(GameDriver.RIGHT_SOFT);
            game.untilMenu(6);

            game.cheat();
            game.openMainMenuEntry(TextKeys.BOX);
            game.untilMenu(23);
            game.press('*');                    // the cheat opens every cell
            game.press(GameDriver.FIRE);
            game.untilMenu(24);                 // the story intro
            game.press(GameDriver.RIGHT_SOFT);
            game.untilMenu(23);
            game.press(GameDriver.RIGHT);
            game.press(GameDriver.FIRE);        // an item cell: its info popup
            assertTrue(game.menus().showPopup);
            game.press(GameDriver.FIRE);
            // With the RIGHT press above, the cursor has moved five cells right of the first story
            // cell.
            for (int i = 1; i < 5; i++) {
                game.press(GameDriver.RIGHT);
            }
            game.press(GameDriver.FIRE);        // a story cell: its picture
            // State 25 is reached only by selecting this second story cell.
            game.untilMenu(25);
        } finally {
            game.stop();
        }
    }
}
