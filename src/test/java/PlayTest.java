/*
 * Tests the play rules on a driver shared across the tests. The first test plays from the menu
 * through loading to a smash. The later tests call GameScreen's methods directly on a paused,
 * reset level with every bee moved far above the field, so only the bees a test places take part.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
	static GameDriver d;

	@Test
	public void loadingRunsBeesAcrossThenTheGameOpensWithItsNoteAndBeesCrawl() {
		d = GameDriver.start();
		d.toMainMenu(false);
		d.select(0);
		d.waitForState(15);
		int x = d.game.beeState[3][0];
		d.frames(3);
		assertTrue(d.game.beeState[3][0] > x);
		d.waitForState(17);
		assertEquals(16, d.intf().messageIndex);
		d.press(GameDriver.LEFT_SOFT);
		d.waitForState(9);
		int y = d.game.beeState[0][1];
		d.frames(5);
		assertTrue(d.game.beeState[0][1] > y);

		int bee = d.waitForBeeInZone();
		int score = d.game.score;
		// A digit one off the target, with 9 wrapping to 0, must not score.
		d.digit((d.game.targetDigit + 1) % 10);
		assertEquals(score, d.game.score);
		d.digit(d.game.targetDigit);
		assertTrue(d.game.score > score);
		assertEquals(d.game.beeState[bee][2] == 1 ? 43 : 8, d.game.beeAnimPlayer[bee].getCurrentFrameIndex());
		d.waitFor(() -> d.game.beeState[bee][1] == 500, 2000);
		assertTrue(d.game.beeAnimPlayer[bee].getAnimTime() >= 500);
	}

	/** A paused game, reset, with every bee far above the field, for the rules below. */
	static void pausedFreshLevel() {
		// Reuses the driver if its game is playing or paused, and starts a new one otherwise.
		if (d == null || d.intf().state != 9 && d.intf().state != 11) {
			d = GameDriver.start();
			d.toMainMenu(false);
			d.play();
		}
		d.pause();
		d.game.resetLevel();
		for (int i = 0; i < d.game.beeCount; i++)
			d.game.beeState[i][1] = -1000;
	}

	@Test
	public void aBeeInTheZoneScoresOneAGoldenOneTwoAndABeeAboveNothing() {
		pausedFreshLevel();
		int[][] bees = d.game.beeState;
		// 220 is inside the zone and 150 above it. Bee 1 has field 2 set, so it scores two.
		bees[0][1] = 220;
		bees[1][1] = 220;
		bees[1][2] = 1;
		bees[2][1] = 150;
		d.game.smashBees();
		assertEquals(3, d.game.score);
		assertEquals(8, d.game.beeAnimPlayer[0].getCurrentFrameIndex());
		assertEquals(43, d.game.beeAnimPlayer[1].getCurrentFrameIndex());
		assertEquals(3, d.game.beeAnimPlayer[2].getCurrentFrameIndex());
	}

	@Test
	public void aRefillKeepsABeeInTheZoneFromBeingSlowedAgain() {
		pausedFreshLevel();
		GameScreen g = d.game;
		javax.microedition.lcdui.Graphics screen = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		g.currPowerUp[0] = 2;
		g.applyPowerUp(2);
		g.beeState[3][1] = 225;
		g.paintTargetDigit(screen);
		// Marks the last bee so that spawnBees refills. The test then expects the bee at 225 in
		// row 0, with its speed unchanged by a second paint.
		g.beeState[g.beeCount - 1][1] = 1;
		g.beeCounterFlag = true;
		g.spawnBees();
		assertEquals(225, g.beeState[0][1]);
		int speed = g.beeState[0][6];
		g.paintTargetDigit(screen);
		assertEquals(speed, g.beeState[0][6]);
	}

	@Test
	public void powerUpsGrowAndShrinkTheZoneSlowTheBeesAndFreeARegion() {
		pausedFreshLevel();
		GameScreen g = d.game;
		g.applyPowerUp(0);
		assertEquals(68, g.rectHeight);
		// Each grow adds 9, so two more after 68 reach 86.
		g.applyPowerUp(0);
		g.applyPowerUp(0);
		assertEquals(86, g.rectHeight);
		g.resetLevel();
		g.applyPowerUp(1);
		assertEquals(32, g.rectHeight);

		g.resetLevel();
		g.currPowerUp[0] = 2;
		g.applyPowerUp(2);
		g.beeState[0][1] = 225;
		int speed = g.beeState[0][6];
		g.paintTargetDigit(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		// In the zone, the slowing power-up takes 2 off the bee's speed field during one paint.
		assertEquals(speed - 2, g.beeState[0][6]);

		g.resetLevel();
		g.beeSlots[0][0] = 5;
		g.regionFree[5] = false;
		g.collisionStates[5][9] = 2;
		g.applyPowerUp(3);
		assertTrue(g.regionFree[5]);
		assertEquals(0, g.collisionStates[5][9]);
		assertEquals(1, g.bonusBees);
	}

	@Test
	public void theGameEndsOnlyWhenAllEightRegionsAreTakenAndBackThenEndsIt() {
		pausedFreshLevel();
		GameScreen g = d.game;
		g.beeCounterLive = 8;
		// Seven crumbled regions leave the game paused, and the eighth ends it (state 10).
		for (int j = 0; j < 7; j++)
			g.collisionStates[j][9] = 2;
		g.checkLevelDone();
		assertEquals(11, d.intf().state);
		g.collisionStates[7][9] = 2;
		g.checkLevelDone();
		assertEquals(10, d.intf().state);
		d.press(GameDriver.RIGHT_SOFT);
		d.waitForState(3);
	}
}
