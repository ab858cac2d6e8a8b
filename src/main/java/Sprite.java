import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A rectangle of an image. */
public class Sprite {
	Image image;
	int x, y, width, height;

	public Sprite(Image image, int x, int y, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Draws the sprite with its top left corner at (px, py); flags is the sprite transform. */
	public void draw(Graphics g, int px, int py, int flags) {
		g.drawRegion(image, x, y, width, height, flags, px, py, Graphics.TOP | Graphics.LEFT);
	}
}
