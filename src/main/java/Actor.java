import javax.microedition.lcdui.Graphics;

/** Plays the animations of a tile map at an offset of its own. */
public class Actor {
	TileMap map;
	Effect effect;
	int animation = 0;
	long startTime = System.currentTimeMillis();
	int x = 0, y = 0;

	public Actor(TileMap map) {
		this.map = map;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
		startTime = System.currentTimeMillis();
	}

	/** Milliseconds since the animation was set. */
	public int getAnimTime() {
		return (int) (System.currentTimeMillis() - startTime);
	}

	public int getCurrentFrameIndex() {
		return animation;
	}

	/** Answers whether the animation is drawn in this frame, off in alternate blink periods. */
	public boolean update(int frameTick) {
		int blink = map.blinks[animation];
		return blink == 0 || (frameTick / blink) % 2 == 0;
	}

	public void drawCurrentFrame(Graphics g, int x, int y, int flags) {
		map.drawFrame(g, getCurrentFrameIndex(), this.x + x, this.y + y, flags);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}
}
