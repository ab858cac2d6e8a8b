import javax.microedition.lcdui.Font;

/** A device font of the given style and size. */
public class FontLoader {
	public Font font;

	public static FontLoader create(int style, int size) {
		FontLoader loader = new FontLoader();
		loader.font = Font.getFont(Font.FACE_SYSTEM, style, size);
		return loader;
	}
}
