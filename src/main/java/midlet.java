/*
 * MIDlet lifecycle glue that creates, shows and starts a GameState canvas on first start, and
 * passes pause, resume and destroy to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet {
	private GameState gameCanvas;
	private Display display;

	public static void log(String message) {
		System.out.println(message);
	}

	public midlet() {
	}

	public void startApp() {
		Displayable current;
		display = Display.getDisplay(this);
		// If a canvas is already showing, the app is resuming, so no new GameState is built.
		if ((current = display.getCurrent()) == null) {
			try {
				gameCanvas = new GameState(this);
				display.setCurrent(gameCanvas);
				gameCanvas.startGame();
			} catch (Exception oopsie) {
				System.out.println("> > > engineCanvas constructor: " + oopsie);
			}
		} else if (current == gameCanvas) {
			gameCanvas.resumeGame();
		}
	}

	public void pauseApp() {
		if (gameCanvas != null) {
			gameCanvas.pauseGame();
		}
	}

	public void destroyApp(boolean unconditional) {
		if (gameCanvas != null) {
			gameCanvas.shutdownGame();
			// Clearing the reference lets a later pauseApp or destroyApp skip the canvas.
			gameCanvas = null;
		}
		notifyDestroyed();
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

}
