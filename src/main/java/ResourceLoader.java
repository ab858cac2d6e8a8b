import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources by id (group * 1024 + item): images from id.png,
 * sprite sets, tile maps and the text table from id.txt.
 */
public class ResourceLoader {
	static Hashtable cache = new Hashtable();

	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) cache.get(key);
		if (image == null) {
			try {
				image = Image.createImage("/" + id + ".png");
			} catch (Exception e) {
				throw new RuntimeException("image " + id + ": " + e);
			}
			cache.put(key, image);
		}
		return image;
	}

	/** One "image x y width height [count]" a line; count repeats the rectangle to the right. */
	public static Sprite[] loadSprites(int id) {
		String[] lines = readLines(id);
		Vector sprites = new Vector();
		for (int i = 0; i < lines.length; i++) {
			int[] r = numbers(lines[i]);
			for (int k = 0; k < (r.length > 5 ? r[5] : 1); k++)
				sprites.addElement(new Sprite(getImage(r[0]), r[1] + k * r[3], r[2], r[3], r[4]));
		}
		Sprite[] set = new Sprite[sprites.size()];
		sprites.copyInto(set);
		return set;
	}

	/** One frame a line: the blink period of its animation, then "sprite x y" for each part. */
	public static TileMap loadTileMap(int id) {
		String[] lines = readLines(id);
		int[][] frames = new int[lines.length][];
		int[] blinks = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int[] line = numbers(lines[i]);
			blinks[i] = line.length > 0 ? line[0] : 0;
			frames[i] = new int[line.length > 0 ? line.length - 1 : 0];
			System.arraycopy(line, 1, frames[i], 0, frames[i].length);
		}
		return new TileMap(frames, blinks);
	}

	public static ImageSet loadImageSet(int id) {
		return new ImageSet(readLines(id));
	}

	/** Drops the images kept for reuse. */
	public static void clearCache(Object owner) {
		cache.clear();
	}

	static String[] readLines(int id) {
		try {
			String text = new String(readAll(ResourceLoader.class.getResourceAsStream("/" + id + ".txt")), "UTF-8");
			Vector lines = new Vector();
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1)
					end = text.length();
				String line = text.substring(start, end);
				lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
				start = end + 1;
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		} catch (Exception e) {
			throw new RuntimeException("resource " + id + ": " + e);
		}
	}

	/** Reads a stream to its end and closes it. */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
			bytes.write(b);
		in.close();
		return bytes.toByteArray();
	}

	static int[] numbers(String line) {
		Vector values = new Vector();
		int start = 0;
		line = line.trim() + " ";
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == ' ') {
				if (i > start)
					values.addElement(line.substring(start, i));
				start = i + 1;
			}
		}
		int[] result = new int[values.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.parseInt((String) values.elementAt(i));
		return result;
	}
}
