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

	/** The first start in this JVM boots the emulator as a 240x320 phone; later ones restart the MIDlet, keeping its record store. */
	public static GameDriver start() {
		GameDriver driver = new GameDriver();
		if (MIDletBridge.getMicroEmulator() == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
					"--propertiesjad", "src/main/resources/AntSmashUp.jad", "AntSmashUpMIDlet" });
		} else {
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
			for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof AntSmashUpMIDlet); i++)
				pause(20);
		}
		driver.midlet = (AntSmashUpMIDlet) MIDletBridge.getCurrentMIDlet();
		driver.game = driver.midlet.game;
		return driver;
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
			pause(10);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the state, then for the end of the frame that set it, whose step may go on after the switch. */
	public void waitForState(int state) {
		waitFor(() -> intf().state == state, 15000);
		frames(1);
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
		select(0);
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
		playUntil(() -> beeInZone() != -1 && intf().state == 9, 30000);
		return beeInZone();
	}

	/** Chooses an entry of the menu that is open now and waits out the selection animation. */
	public void select(int entry) {
		while (intf().selectedIndex != entry)
			press(DOWN);
		int menu = intf().state;
		press(LEFT_SOFT);
		waitFor(() -> intf().state != menu || game.menuLastSel == -1, 3000);
	}

	/** Lets the game run, dismissing the notes that open, until the condition holds. */
	public void playUntil(Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (intf().state == 17)
				press(LEFT_SOFT);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out in state " + intf().state);
			frames(1);
		}
	}

	/** Pauses a running game by back, again after dismissing a note that opened before the press was seen. */
	public void pause() {
		while (intf().state != 11) {
			playUntil(() -> intf().state == 9, 30000);
			press(RIGHT_SOFT);
		}
	}

	/** Scores in a running game, then quits it from the pause menu to the name entry. */
	public void scoreAndQuit() {
		waitForBeeInZone();
		digit(game.targetDigit);
		pause();
		select(3);
		waitForState(12);
		press(LEFT_SOFT);
		waitForState(14);
	}
}
