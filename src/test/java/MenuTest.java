/*
 * Drives the main menu of one game started once for the whole class. Before the tests run, the
 * emulator's Device is replaced with a proxy that counts vibrate calls and forwards every call, so
 * the options test can observe a vibration. The tests check wrapping, the screen each entry opens,
 * the option toggles, scrolling info texts with the centred about line, and the exit path. Each
 * test ends back on the main menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class MenuTest {
	static GameDriver d;
	static int vibrations = 0;

	@BeforeClass
	public static void start() {
		d = GameDriver.start();
		final Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate"))
						vibrations++;
					return method.invoke(device, args);
				}));
		d.toMainMenu(false);
	}

	/** Chooses an entry of the open menu: the screen changes only after the selection animation's 700 ms. */
	static void select(int entry, int openedState) {
		long chosen = System.currentTimeMillis();
		d.select(entry);
		// The bound is 650 rather than 700 to leave one 50 ms frame of slack.
		assertTrue(System.currentTimeMillis() - chosen >= 650);
		assertEquals(openedState, d.intf().state);
	}

	@Test
	public void downMovesTheSelectionByOneAndWrapsAndEachEntryOpensItsScreen() {
		assertEquals(0, d.intf().selectedIndex);
		d.press(GameDriver.DOWN);
		assertEquals(1, d.intf().selectedIndex);
		d.press(GameDriver.UP);
		d.press(GameDriver.UP);
		// Up twice from entry 1 passes entry 0 and wraps to the last of the five entries.
		assertEquals(4, d.intf().selectedIndex);
		d.press(GameDriver.DOWN);
		assertEquals(0, d.intf().selectedIndex);
		int[] opened = { 15, 13, 7, 6, 19 };
		for (int entry = 0; entry < 5; entry++) {
			select(entry, opened[entry]);
			// Entry 0 goes through loading into a game, which is left by pausing, choosing quit
			// (entry 3 of the pause menu) and confirming.
			if (entry == 0) {
				d.waitForState(17);
				d.press(GameDriver.LEFT_SOFT);
				d.waitForState(9);
				d.pause();
				select(3, 12);
				d.press(GameDriver.LEFT_SOFT);
			} else {
				d.press(GameDriver.RIGHT_SOFT);
				// The exit page needs a second back: the first goes to the question screen (state
				// 4), and back from there returns to the menu.
				if (entry == 4)
					d.press(GameDriver.RIGHT_SOFT);
			}
			assertEquals(3, d.intf().state);
		}
	}

	@Test
	public void optionsToggleSoundAndVibrationAndTurningVibrationOnVibrates() {
		select(2, 7);
		select(0, 7);
		assertTrue(d.game.gameSound);
		assertEquals("SOUND ON", d.game.soundMenuItems[0]);
		select(0, 7);
		assertFalse(d.game.gameSound);
		select(1, 7);
		assertFalse(d.game.gameVibration);
		assertEquals("VIBRATION OFF", d.game.soundMenuItems[1]);
		int before = vibrations;
		select(1, 7);
		assertTrue(d.game.gameVibration);
		assertEquals("VIBRATION ON", d.game.soundMenuItems[1]);
		assertEquals(before + 1, vibrations);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(3, d.intf().state);
	}

	@Test
	public void infoOpensHelpAboutWithTheVersionAndCreditsAndTheTextsScroll() {
		select(3, 6);
		select(0, 5);
		d.frames(2);
		assertTrue(d.intf().lineCount > 4);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.DOWN);
		assertEquals(2, d.intf().scrollOffset);
		d.press(GameDriver.UP);
		assertEquals(1, d.intf().scrollOffset);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, d.intf().state);

		select(1, 8);
		assertEquals("1.0.0", d.game.version);
		Image about = Image.createImage(240, 320);
		d.intf().drawAbout(about.getGraphics());
		String shown = d.game.texts.getString(1).replace("#", "1.0.0");
		// The test takes each char as 7 pixels wide, so n chars centred at x 120 start at 120 -
		// 7n/2. For example, 10 chars start at 85.
		assertEquals(120 - 7 * shown.length() / 2, leftmostWhite(about, 100, 110));
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, d.intf().state);

		select(2, 16);
		d.frames(2);
		d.press(GameDriver.DOWN);
		assertEquals(d.intf().lineCount > 5 ? 1 : 0, d.intf().scrollOffset);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, d.intf().state);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(3, d.intf().state);
	}

	static int leftmostWhite(Image image, int top, int bottom) {
		int[] row = new int[240];
		int left = 240;
		for (int y = top; y < bottom; y++) {
			image.getRGB(row, 0, 240, 0, y, 240, 1);
			// Only columns left of the best so far are scanned, so left ends as the smallest x of
			// any white pixel in the rows, or 240 if there is none.
			for (int x = 0; x < left; x++)
				if ((row[x] & 0xFFFFFF) == 0xFFFFFF)
					left = x;
		}
		return left;
	}

	@Test
	public void exitOpensTheFullGamePageThenTheQuestionWhoseOkEndsTheApp() {
		select(4, 19);
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(4, d.intf().state);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(3, d.intf().state);
		select(4, 19);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(4, d.intf().state);
		d.press(GameDriver.LEFT_SOFT);
		assertNotNull(d.game.loop);
		// Ending the app clears the loop field and the emulator moves off this MIDlet, so the
		// shared driver is rebuilt for the tests that follow.
		d.waitFor(() -> d.game.loop == null && MIDletBridge.getCurrentMIDlet() != d.midlet, 2000);
		d = GameDriver.start();
		d.toMainMenu(false);
	}
}
