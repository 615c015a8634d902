package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The application entry point. The canvas runs the whole game on its own thread; this class only
 * shows it, and ends the application when the canvas thread asks to quit.
 */
public class PipleMidlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		// The canvas is created on the first start only; its constructor starts the game thread.
		if(canvas == null) {
			canvas = new GameCanvas(this);
		}
		// Runs on every start, so a resume after pauseApp shows the same canvas again.
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		// GameCanvas.hideNotify already pauses the music and the game.
	}

	protected void destroyApp(boolean unconditional) {
		if(canvas != null) {
			canvas.threadRunning = false;
		}
	}

	public void quitApp() {
		// notifyDestroyed does not call destroyApp, so the canvas flag is cleared here first.
		destroyApp(true);
		notifyDestroyed();
	}
}
