/*
 * Resizes the emulated display to 240×400 while a game runs, and expects state 11 with
 * wasSmallScreen set, holding across frames. After a return to 240×320, select(0) must lead to
 * state 9 with the frame count still advancing.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class TallScreenTest {
	@Test
	public void aScreenTallerThan360ShowsItsNoteAndPausesTheRunningGame() {
		GameDriver d = GameDriver.start();
		d.toMainMenu(false);
		d.play();
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 400));
		// Tells the running MIDlet's display that its size changed, so the game sees the new
		// height.
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		d.waitForState(11);
		assertTrue(d.game.wasSmallScreen);
		int frame = d.game.getFrameCount();
		d.frames(3);
		assertEquals(11, d.intf().state);
		display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		d.select(0);
		assertEquals(9, d.intf().state);
		assertTrue(d.game.getFrameCount() > frame);
	}
}
