/*
 * Reads GameScreen's private soundPlayer by reflection and checks which Player sits in channel 0
 * and whether it is STARTED. With sound on, slot 0 plays on the intro and stops on the menu, and
 * slot 1 plays in the game until pause. With sound off, neither starts.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
	static MenuCommands sounds(GameDriver d) throws Exception {
		Field field = GameScreen.class.getDeclaredField("soundPlayer");
		field.setAccessible(true);
		return (MenuCommands) field.get(d.game);
	}

	static boolean playing(MenuCommands sounds, int slot) {
		// Both must hold: channel 0 holds that very Player, and it is running.
		return sounds.channels[0] == sounds.sounds[slot] && sounds.sounds[slot].getState() == Player.STARTED;
	}

	@Test
	public void soundOnPlaysIntroAndGameMusicAndPauseStopsIt() throws Exception {
		GameDriver d = GameDriver.start();
		MenuCommands sounds = sounds(d);
		assertNotNull(sounds.sounds[0]);
		d.toIntro(true);
		d.waitForState(2);
		assertTrue(playing(sounds, 0));
		d.press(GameDriver.FIRE);
		d.waitForState(3);
		d.frames(12);
		assertNull(sounds.channels[0]);
		d.play();
		assertTrue(playing(sounds, 1));
		d.pause();
		assertNull(sounds.channels[0]);
		// Under JSR-135, stopping a started Player returns it to PREFETCHED.
		assertEquals(Player.PREFETCHED, sounds.sounds[1].getState());
	}

	@Test
	public void soundOffPlaysNothing() throws Exception {
		GameDriver d = GameDriver.start();
		MenuCommands sounds = sounds(d);
		d.toMainMenu(false);
		d.play();
		assertNull(sounds.channels[0]);
		assertNotEquals(Player.STARTED, sounds.sounds[0].getState());
		assertNotEquals(Player.STARTED, sounds.sounds[1].getState());
	}
}
