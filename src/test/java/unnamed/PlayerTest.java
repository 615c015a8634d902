/*
 * Covers the player slots: naming a new slot, renaming a used one, and what is saved. Each test
 * first runs a fresh start that reaches the main menu, which makes AAAAA the player in the first
 * slot. The game is then started again with false, so the saved slots are loaded; each game is
 * stopped in finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerTest {

    @Test
    public void blankAndTakenNamesAreRefusedAndTheSlotsAreSaved() throws Exception {
        GameDriver game = secondStart();
        try {
            game.toPlayerSelect();
            assertEquals("AAAAA", game.canvas.playerNames[0]);
            game.press(GameDriver.DOWN);
            game.press(GameDriver.FIRE);        // the second, empty, slot
            // Menu 28 is the name entry; a blank name is refused there, so the state stays 28.
            game.untilMenu(28);
            game.press(GameDriver.FIRE);        // a blank name
            assertEquals(28, game.menus().state);
            game.typeName("AAAAA");             // a taken name
            assertTrue(game.menus().showPopup);
            assertEquals(28, game.menus().state);
            game.press(GameDriver.FIRE);        // the message goes
            // The entry still holds AAAAA, so one step down on the first letter gives BAAAA.
            game.press(GameDriver.DOWN);        // the first letter becomes B
            game.press(GameDriver.FIRE);
            // Menu 29 follows an accepted name and chooses the character.
            game.untilMenu(29);
            game.press(GameDriver.RIGHT);       // the girl
            game.press(GameDriver.FIRE);
            game.untilMenu(6);
            String empty = game.canvas.labels[TextKeys.EMPTY_SLOT];
            // The record lists the three slot names, then one value per slot, 1 marking the girl
            // chosen for the second slot, then EOF; the unused third slot keeps the empty-slot
            // label.
            assertEquals("AAAAA,BAAAA," + empty + ",0,1,0,EOF", GameDriver.saved("name3", "nameData"));
        } finally {
            game.stop();
        }
    }

    @Test
    public void aUsedSlotIsRenamedAfterItsConfirm() throws Exception {
        GameDriver game = secondStart();
        try {
            game.toPlayerSelect();
            // Right soft on the used first slot offers to rename it.
            game.press(GameDriver.RIGHT_SOFT);  // rename
            assertTrue(game.menus().dialogOpen);
            game.press(GameDriver.LEFT_SOFT);
            game.untilMenu(28);
            game.typeName("BBBBB");
            game.untilMenu(29);
            game.press(GameDriver.FIRE);
            game.untilMenu(6);
            assertEquals("BBBBB", game.canvas.playerNames[0]);
            // Renaming the current player also changes canvas.name.
            assertEquals("BBBBB", game.canvas.name);
        } finally {
            game.stop();
        }
    }

    /** The game started again after a first start that made the player AAAAA. */
    static GameDriver secondStart() throws Exception {
        firstStart();
        return GameDriver.start(false);
    }

    /** A first start that makes the player AAAAA, and quits. */
    static void firstStart() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
        } finally {
            game.stop();
        }
    }
}
