/** The game's sound player: sounds loaded into slots, played on channels. */
public interface MenuBar {
	void load(int slot, int resourceId, int loopCount, long startTime);

	void setEnabled(boolean enabled);

	void play(int channel, int sound);

	void stop(int channel);
}
