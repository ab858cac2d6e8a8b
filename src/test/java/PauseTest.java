/*
 * Checks pausing in two ways. Back stops the bees until resume. Hiding the canvas behind another
 * screen opens the pause menu, whose entries toggle sound and vibration and quit to the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
	@Test
	public void backPausesTheGameAndResumeGoesOnWhereItWas() {
		GameDriver d = GameDriver.start();
		d.toMainMenu(false);
		d.play();
		d.pause();
		int y = d.game.beeState[0][1];
		d.frames(10);
		assertEquals(y, d.game.beeState[0][1]);
		d.select(0);
		assertEquals(9, d.intf().state);
		d.frames(5);
		assertTrue(d.game.beeState[0][1] > y);
	}

	@Test
	public void hidingTheGamePausesItAndThePauseMenuTogglesAndQuits() {
		GameDriver d = GameDriver.start();
		d.toMainMenu(false);
		d.play();
		Display display = Display.getDisplay(d.midlet);
		// Showing a Form hides the canvas, which raises the hide event that pauses the game.
		display.setCurrent(new Form("call"));
		d.waitForState(11);
		display.setCurrent(d.game);
		d.select(1);
		assertEquals("SOUND ON", d.game.pauseMenuItems[1]);
		assertTrue(d.game.gameSound);
		d.select(2);
		assertEquals("VIBRATION OFF", d.game.pauseMenuItems[2]);
		assertEquals(11, d.intf().state);
		d.select(3);
		assertEquals(12, d.intf().state);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(11, d.intf().state);
		d.select(3);
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(3, d.intf().state);
	}
}
