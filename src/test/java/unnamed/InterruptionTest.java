/*
 * Simulates interruptions of a running game: hideNotify and showNotify as an incoming call would
 * send them, and a display narrowed below its height. Each test starts a fresh GameDriver, reaches
 * the main menu and checks canvas.pauseState, which holds the game until the centre key is pressed
 * or until the screen is wide again. GameDriver.stop runs in finally so a failing assertion still
 * ends the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class InterruptionTest {

    @Test
    public void aHiddenGameWaitsForTheCentreKeyAndResumesInThePauseMenu() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            game.canvas.hideNotify();       // a call comes in
            game.canvas.showNotify();
            game.frame();
            assertTrue(game.canvas.pauseState);
            game.press(GameDriver.DOWN);    // only the centre key goes on
            assertTrue(game.canvas.pauseState);
            game.press(GameDriver.FIRE);
            assertFalse(game.canvas.pauseState);
            // Menu state 6 is the main menu, where the game was when it was hidden.
            assertEquals(6, game.menus().state);

            game.openWorldLevel();
            game.startLevel();
            game.canvas.hideNotify();
            game.canvas.showNotify();
            // Inside a level the same centre key clears the hold, but the game stays paused behind
            // its pause menu.
            game.press(GameDriver.FIRE);
            assertFalse(game.canvas.pauseState);
            assertTrue(GameCanvas.pauseMenuOpen);    // the pause menu is up
        } finally {
            game.stop();
        }
    }

    @Test
    public void aNarrowScreenStopsTheGameUntilItIsWideAgain() throws Exception {
        GameDriver game = GameDriver.start(true);
        try {
            game.toMainMenu();
            setWidth(game, 300);
            game.frame();
            assertTrue(game.canvas.pauseState);
            game.press(GameDriver.FIRE);        // no key counts on a narrow screen
            assertTrue(game.canvas.pauseState);
            // Back at 360, equal to the display height, the next centre press clears the hold.
            setWidth(game, 360);
            game.press(GameDriver.FIRE);
            assertFalse(game.canvas.pauseState);
            game.openMainMenuEntry(TextKeys.HELP);
            // Reaching the help screen, menu 9, shows that keys work normally again.
            game.untilMenu(9);
        } finally {
            // The width is restored here as well, because the emulated device is shared by every
            // later test in the JVM.
            setWidth(game, 360);
            game.stop();
        }
    }

    /** Turns the phone: the display gets the width, and the canvas measures itself again. */
    private static void setWidth(GameDriver game, int width) throws Exception {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, 360));
        // The width field is private in Displayable, so reflection with setAccessible is needed to
        // reset it.
        Field w = Displayable.class.getDeclaredField("width");
        w.setAccessible(true);
        w.setInt(game.canvas, -1);
    }
}
