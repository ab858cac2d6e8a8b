/*
 * Checks the opening sequence by screen state. The game opens on state 18 with the connector
 * finished, and there only RIGHT_SOFT moves on, to state 0. State 0 lasts about 41 frames before
 * the prompt in state 1. Choosing there leads, after a delay, to state 2, and FIRE then opens
 * state 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void opensOnThePromoScreenAndBackGoesOnToTheSplash() {
		GameDriver d = GameDriver.start();
		assertEquals(18, d.intf().state);
		assertTrue(d.game.connector.finished);
		d.press(GameDriver.DOWN);
		d.press(GameDriver.UP);
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(18, d.intf().state);
		d.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, d.intf().state);
	}

	@Test
	public void theSplashHoldsFortyOneFramesThenTheSoundPromptOpens() {
		GameDriver d = GameDriver.start();
		d.waitForState(18);
		d.game.keyPressed(GameDriver.RIGHT_SOFT);
		d.waitForState(0);
		int start = d.game.getFrameCount();
		d.waitForState(1);
		int held = d.game.getFrameCount() - start;
		// A few frames of slack either way are allowed.
		assertTrue("held " + held, held >= 40 && held <= 43);
		d.frames(1);
		assertNotNull(d.intf().promptSprites);
	}

	@Test
	public void theSoundPromptWaits800MillisThenTheIntroOpensAndFireGoesToTheMenu() {
		GameDriver d = GameDriver.start();
		d.waitForState(18);
		d.press(GameDriver.RIGHT_SOFT);
		d.waitForState(1);
		d.press(GameDriver.RIGHT_SOFT);
		long chosen = System.currentTimeMillis();
		assertFalse(d.game.gameSound);
		d.waitForState(2);
		// chosen is read after press returns, so the measured gap can be shorter than the game's
		// own wait; the bound is 700.
		assertTrue(System.currentTimeMillis() - chosen >= 700);
		d.press(GameDriver.FIRE);
		d.waitForState(3);
	}
}
