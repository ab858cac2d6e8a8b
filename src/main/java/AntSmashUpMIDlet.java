/*
 * Creates one GameScreen on the first start and shows it each time; destroying nulls its loop
 * field, which ends the frame loop, then stops sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AntSmashUpMIDlet extends MIDlet {
	GameScreen game;

	protected void startApp() {
		if (game == null) {
			game = new GameScreen(this);
			game.start();
		}
		Display.getDisplay(this).setCurrent(game);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		game.loop = null;
		game.stopSound();
		notifyDestroyed();
	}
}
