/*
 * Plays whole games in the emulator to check two flows. The first is a power-up that starts
 * falling after about ten seconds, the note explaining it, and its effect when smashed. The second
 * is bees taking regions until all eight have crumbled and the game ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FlowTest {
	@Test
	public void aPowerUpFallsAfterTenSecondsItsNoteExplainsItAndSmashingItAppliesIt() {
		GameDriver d = GameDriver.start();
		d.toMainMenu(false);
		d.play();
		GameScreen g = d.game;
		long started = System.currentTimeMillis();
		d.playUntil(() -> g.currPowerUp[3] == 0, 15000);
		assertTrue(System.currentTimeMillis() - started >= 9500);
		int type = g.currPowerUp[0];
		// Either the note for this type (message 18 + type) opens, or message 17 notes open first
		// and pressOk dismisses them while the wait goes on.
		d.waitFor(() -> d.intf().state == 17 && d.intf().messageIndex == 18 + type
				|| d.intf().state == 17 && d.intf().messageIndex == 17 && pressOk(d), 15000);
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(9, d.intf().state);
		assertTrue(g.currPowerUp[2] >= 250 - g.rectHeight && g.currPowerUp[2] <= 240);
		d.digit(g.targetDigit);
		assertEquals(500, g.currPowerUp[2]);
		if (g.currPowerUp[4] == 1) {
			assertEquals(type, g.currPowerUp[5]);
			// Zone height that each power-up type leaves after one use, indexed by type.
			int[] zone = { 68, 32, 50, 50 };
			assertEquals(zone[type], g.rectHeight);
			assertEquals(type == 3 ? 1 : 0, g.bonusBees);
		}
	}

	/**
	 * Presses OK from inside a wait condition and returns false so the wait keeps polling.
	 */
	static boolean pressOk(GameDriver d) {
		d.press(GameDriver.LEFT_SOFT);
		return false;
	}

	@Test
	public void beesThatGetPastTakeRegionsThatCrumbleAndAllEightTakenEndTheGame() {
		GameDriver d = GameDriver.start();
		d.toMainMenu(false);
		d.play();
		GameScreen g = d.game;
		d.playUntil(() -> g.beeCounterLive > 0 && g.beeSlots[0][2] == 1, 30000);
		int region = g.beeSlots[0][0];
		assertFalse(g.regionFree[region]);
		d.playUntil(() -> g.collisionStates[region][4] == 1, 5000);
		d.playUntil(() -> g.collisionStates[region][9] == 2 || d.intf().state == 10, 10000);
		d.playUntil(() -> d.intf().state == 10, 120000);
		for (int j = 0; j < 8; j++)
			assertEquals(2, g.collisionStates[j][9]);
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(15, d.intf().state);
		d.waitForState(17);
	}
}
