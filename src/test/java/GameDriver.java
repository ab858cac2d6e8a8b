import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and drives its GameScreen by keys and frames. */
public class GameDriver {
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	public interface Condition {
		boolean holds();
	}

	public AntSmashUpMIDlet midlet;
	public GameScreen game;

	/** The first start in this JVM boots the emulator; later ones restart the MIDlet, keeping its record store. */
	public static GameDriver start(int width, int height) {
		GameDriver driver = new GameDriver();
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "" + width, "" + height,
					"--propertiesjad", "src/main/resources/AntSmashUp.jad", "AntSmashUpMIDlet" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		driver.midlet = (AntSmashUpMIDlet) MIDletBridge.getCurrentMIDlet();
		driver.game = driver.midlet.game;
		return driver;
	}

	public static GameDriver start() {
		return start(240, 320);
	}

	public MenuScreen intf() {
		return game.intf;
	}

	/** Presses and releases a key as the phone does; the next frame sees the press. */
	public void press(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
		frames(2);
	}

	public void digit(int n) {
		press(Canvas.KEY_NUM0 + n);
	}

	public void frames(int n) {
		int until = game.getFrameCount() + n;
		waitFor(() -> game.getFrameCount() >= until, 5000);
	}

	public void waitFor(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out in state " + intf().state);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public void waitForState(int state) {
		waitFor(() -> intf().state == state, 15000);
	}

	/** From the start-up screen through splash, sound prompt and intro to the main menu. */
	public void toMainMenu(boolean sound) {
		toIntro(sound);
		press(LEFT_SOFT);
		waitForState(3);
	}

	/** From the start-up screen through splash and sound prompt to the intro. */
	public void toIntro(boolean sound) {
		waitForState(18);
		press(RIGHT_SOFT);
		waitForState(1);
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitForState(2);
	}

	/** From the main menu into a running game, its how-to-play note dismissed. */
	public void play() {
		choose(0);
		waitForState(17);
		press(LEFT_SOFT);
		waitForState(9);
	}

	/** A walking bee inside the smash zone, or -1. */
	public int beeInZone() {
		for (int i = 0; i < game.beeCount; i++) {
			int y = game.beeState[i][1];
			int frame = game.beeAnimPlayer[i].getCurrentFrameIndex();
			if (y > 240 + game.beeState[i][5] - game.rectHeight + 4 && y < 236 && frame != 8 && frame != 43)
				return i;
		}
		return -1;
	}

	/** Dismisses the notes that open during play, until a bee is in the zone. */
	public int waitForBeeInZone() {
		long end = System.currentTimeMillis() + 30000;
		while (beeInZone() == -1 || intf().state != 9) {
			if (intf().state == 17)
				press(LEFT_SOFT);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no bee reached the zone");
			frames(1);
		}
		return beeInZone();
	}

	/** Moves the main menu to an entry and chooses it. */
	public void choose(int entry) {
		while (intf().selectedIndex != entry)
			press(DOWN);
		press(LEFT_SOFT);
	}
}
