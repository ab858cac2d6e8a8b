import javax.microedition.lcdui.Graphics;

/**
 * Frames built of sprites, and the animation played for each frame: animation k
 * shows frame k, steady or blinking.
 */
public class TileMap {
	Sprite[] sprites;
	/** Each frame's parts: sprite index, x offset, y offset. */
	int[][] frames;
	/** Each animation's blink period in frames; 0 is steady. */
	int[] blinks;

	public TileMap(int[][] frames, int[] blinks) {
		this.frames = frames;
		this.blinks = blinks;
	}

	public void setSprites(Sprite[] sprites) {
		this.sprites = sprites;
	}

	public void drawFrame(Graphics g, int frame, int x, int y, int flags) {
		int[] parts = frames[frame];
		for (int i = 0; i + 2 < parts.length; i += 3)
			sprites[parts[i]].draw(g, x + parts[i + 1], y + parts[i + 2], flags);
	}
}
