/** The game's text table, one entry a line. */
public class ImageSet {
	String[] texts;

	public ImageSet(String[] texts) {
		this.texts = texts;
	}

	public String getString(int index) {
		return index < texts.length ? texts[index] : "";
	}
}
