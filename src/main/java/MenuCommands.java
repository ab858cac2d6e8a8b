/*
 * Keeps one realized MIDI player per sound slot, loaded from /id.mid, and records which player
 * each channel started so that play can stop that channel's previous sound first. Playing rewinds
 * to the slot's start time, and does nothing while disabled or for a slot whose load failed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the game's sounds (id.mid resources) through MMAPI; a phone without sound stays silent. */
public class MenuCommands implements MenuBar {
	Player[] sounds;
	long[] startTimes;
	Player[] channels;
	boolean enabled = false;

	/** A player for the game's screen, with room for that many sounds. */
	public MenuCommands(GameScreen game, int slots) {
		sounds = new Player[slots];
		startTimes = new long[slots];
		channels = new Player[slots];
	}

	public void load(int slot, int resourceId, int loopCount, long startTime) {
		try {
			InputStream in = getClass().getResourceAsStream("/" + resourceId + ".mid");
			Player player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
			sounds[slot] = player;
			startTimes[slot] = startTime;
		} catch (Exception e) {
			System.out.println("sound " + resourceId + ": " + e);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void play(int channel, int sound) {
		// The channel is stopped even while disabled, so after sound is turned off a play call
		// only silences the channel.
		stop(channel);
		if (enabled && sounds[sound] != null) {
			try {
				sounds[sound].setMediaTime(startTimes[sound]);
				sounds[sound].start();
				channels[channel] = sounds[sound];
			} catch (Exception e) {
				System.out.println("play " + sound + ": " + e);
			}
		}
	}

	public void stop(int channel) {
		if (channels[channel] != null) {
			try {
				channels[channel].stop();
			} catch (Exception e) {
			}
			// Cleared even when stop threw, so the same player is not stopped again on the
			// channel.
			channels[channel] = null;
		}
	}
}
