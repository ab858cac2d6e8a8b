/*
 * Runs the game on a full-screen GameCanvas. start raises event 0, then launches a thread that,
 * every frame, calls the subclass's tick and paintScreen, flushes, and sleeps out the rest of the
 * 50 ms frame. Key callbacks set bits in newKeys and heldKeys under the object's lock, and
 * pollInput moves the new presses into pressedKeys for one frame. Animation slots hold Actors over
 * tile maps loaded per group into a table, and text is drawn from a sprite font indexed from the
 * space character. Around these sit the record store, a static big-endian int codec over shared
 * buffers, and a background HTTP fetch that reports back to the subclass as a ResponseListener.
 */
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's engine: a full-screen canvas with a frame loop, latched keys,
 * animation slots, sprite-font text, the record store and HTTP.
 */
public abstract class BaseScreen extends GameCanvas implements Runnable {

	/**
	 * Target frame length. run sleeps whatever is left of it after a step, and always sleeps at
	 * least 1 ms.
	 */
	public static final int FRAME_MILLIS = 50;
	public static final String RECORD_STORE = "game";
	/**
	 * Shared cursor state for the static codec. readInt and readString consume readBuffer from
	 * readPos, and writeInt and writeString fill writeBuffer from writePos, so callers set the
	 * buffer and position first.
	 */
	public static byte[] readBuffer, writeBuffer;
	public static int readPos, writePos;

	MIDlet midlet;
	/**
	 * The frame loop continues only while this field holds the loop thread itself. Setting it to
	 * null or to another thread ends the loop after the current frame.
	 */
	Thread loop;
	int frames = 0;
	/**
	 * Bitmasks indexed by keyId. newKeys collects presses between polls, pressedKeys is the set
	 * latched for the current frame, and heldKeys stays set until release.
	 */
	int newKeys = 0, pressedKeys = 0, heldKeys = 0;
	Sprite[] font;
	Hashtable groups = new Hashtable();
	/**
	 * Filled by showSprite. The slot methods dereference the slot directly, so a slot must be
	 * shown before it is read.
	 */
	Actor[] slots = new Actor[4];
	boolean blend = false;
	int responseLength = 0;

	public BaseScreen(MIDlet midlet) {
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/** The game's step, once a frame. */
	public abstract void tick();

	public abstract void paintScreen(Graphics g);

	/** 0 when the game starts, 1 when the canvas is hidden, 2 when it is shown again. */
	public void onGameEvent(int event) {
	}

	/** Builds the game (event 0) and starts the frame loop. */
	public void start() {
		onGameEvent(0);
		loop = new Thread(this);
		loop.start();
	}

	public void run() {
		Graphics g = getGraphics();
		while (loop == Thread.currentThread()) {
			long begin = System.currentTimeMillis();
			tick();
			paintScreen(g);
			flushGraphics();
			frames++;
			// Example: a step that took 35 ms sleeps 15 ms. One that took 60 ms gives rest -10 and
			// sleeps 1 ms, so the loop still yields.
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Checked so that show and hide notifications before start has built the loop raise no event.
	 */
	protected void hideNotify() {
		if (loop != null)
			onGameEvent(1);
	}

	protected void showNotify() {
		if (loop != null)
			onGameEvent(2);
	}

	public int getFrameCount() {
		return frames;
	}

	public void repaintScreen() {
		repaint();
	}

	public int getDisplayWidth() {
		return getWidth();
	}

	public int getDisplayHeight() {
		return getHeight();
	}

	public int getCanvasWidth() {
		return getWidth();
	}

	public int getCanvasHeight() {
		return getHeight();
	}

	/* ------------------------------ Keys ------------------------------ */

	int keyId(int keyCode) {
		// Maps a device key code to a bit number from 1 to 29, or 0 for an unmapped key. The soft
		// keys and digits are checked before game actions, so a digit that is also a game action
		// counts as the digit.
		switch (keyCode) {
		case -6:
			return 1;
		case -7:
			return 6;
		case -8:
			return 10;
		case KEY_NUM0:
			return 29;
		}
		// KEY_NUM1 to KEY_NUM9 are consecutive codes, so KEY_NUM5 gives 17 + 4 = 21.
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9)
			return 17 + keyCode - KEY_NUM1;
		switch (getGameAction(keyCode)) {
		case UP:
			return 16;
		case DOWN:
			return 27;
		case LEFT:
			return 2;
		case RIGHT:
			return 5;
		case FIRE:
			return 8;
		}
		return 0;
	}

	protected synchronized void keyPressed(int keyCode) {
		int id = keyId(keyCode);
		// Id 0 is skipped so that unmapped keys set no bit.
		if (id != 0) {
			newKeys |= 1 << id;
			heldKeys |= 1 << id;
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		// A release clears only the held bit. A press and release inside one frame therefore still
		// stays in newKeys until the next poll.
		heldKeys &= ~(1 << keyId(keyCode));
	}

	/** Latches the keys pressed since the last frame, so each press is seen in one frame. */
	public synchronized void pollInput() {
		// Runs under the same lock as keyPressed, so a press arriving during the swap lands either
		// in this frame or in the next one.
		pressedKeys = newKeys;
		newKeys = 0;
	}

	public boolean isKeyPressed(byte id) {
		return (pressedKeys & (1 << id)) != 0;
	}

	public boolean isKeyHeld(byte id) {
		return (heldKeys & (1 << id)) != 0;
	}

	public int getKeyPressState() {
		return pressedKeys;
	}

	/* -------------------- Animation slots and groups -------------------- */

	/** Loads the tile map of an image group for the slots and frames drawn from it. */
	public void swapeImage(int group) {
		// Replaces any map already loaded for the group. Actors built earlier keep their reference
		// to the old map.
		groups.put(new Integer(group), ResourceLoader.loadTileMap(group));
	}

	/** Binds the group's own sprite set (group + 1) to its tile map. */
	public void updateSprite(int group, boolean bind) {
		// The sprite set lives at resource id group + 1. swapeImage must already have loaded the
		// group, or groupMap yields null.
		if (bind)
			groupMap(group).setSprites(ResourceLoader.loadSprites(group + 1));
	}

	/** Whether translucent rectangles blend with what is under them. */
	public void fogData(boolean on) {
		blend = on;
	}

	TileMap groupMap(int group) {
		return (TileMap) groups.get(new Integer(group));
	}

	public void showSprite(int slot, int group, int animation) {
		// Each call builds a new Actor, so the slot's timer restarts even when the animation is
		// the same.
		slots[slot] = new Actor(groupMap(group));
		slots[slot].setAnimation(animation);
	}

	public int getTimer(int slot) {
		return slots[slot].getAnimTime();
	}

	public boolean updateAnimation(int slot, int frameTick) {
		return slots[slot].update(frameTick);
	}

	public void drawSprite(Graphics g, Sprite[] sprites, int slot, int x, int y, int flags) {
		// The map is shared by every slot and frame drawn from its group, so the sprites set here
		// are what all of them draw next.
		slots[slot].map.setSprites(sprites);
		slots[slot].drawCurrentFrame(g, x, y, flags);
	}

	public void drawSpriteFrame(Graphics g, Sprite[] sprites, int group, int frame, int x, int y, int flags) {
		TileMap map = groupMap(group);
		map.setSprites(sprites);
		map.drawFrame(g, frame, x, y, flags);
	}

	/* ----------------------------- Text ----------------------------- */

	public void setFont(Sprite[] font) {
		this.font = font;
	}

	/** Nothing to measure beforehand: a glyph's width is its sprite's, read by charWidth. */
	public void prepareText() {
	}

	/** The current font holds one sprite a character from ' '. */
	public int charWidth(char c) {
		// Characters below 32 or past the font's end have width 0 and are skipped when drawing.
		// With a 96-sprite font, for example, 'A' (65) is sprite 33.
		return c >= 32 && c - 32 < font.length ? font[c - 32].width : 0;
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor) {
		// The first pass measures the whole string so the anchor can shift x. HCENTER moves it
		// left by half the width and RIGHT by all of it. For example, three 7-pixel glyphs centred
		// at 120 start at 120 - 10 = 110.
		int width = 0;
		for (int i = 0; i < text.length(); i++)
			width += charWidth(text.charAt(i));
		if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		// Vertical anchor bits are not applied, so y is always the top of the glyphs.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (charWidth(c) > 0) {
				font[c - 32].draw(g, x, y, 0);
				x += charWidth(c);
			}
		}
	}

	public void drawBuffer(Graphics g, StringBuffer text, int x, int y, int anchor) {
		drawString(g, text.toString(), x, y, anchor);
	}

	public void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int alpha) {
		// Allocates w*h pixels on every call. alpha (0-255) replaces the top byte of the current
		// colour, so alpha 128 on black gives 0x80000000.
		int[] pixels = new int[w * h];
		int argb = (alpha << 24) | (g.getColor() & 0xFFFFFF);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = argb;
		// When blend is false, drawRGB ignores the alpha byte and the rectangle is drawn opaque.
		g.drawRGB(pixels, 0, w, x, y, w, h, blend);
	}

	/* ----------------------------- Phone ----------------------------- */

	public void vibrate(int millis) {
		Display.getDisplay(midlet).vibrate(millis);
	}

	public void platformRequest(String url) throws ConnectionNotFoundException {
		midlet.platformRequest(url);
	}

	public String readImei() {
		// Tried in order; the first property that is set wins, and null means none of them was
		// set.
		String[] keys = { "com.nokia.IMEI", "com.sonyericsson.imei", "com.samsung.imei", "phone.imei" };
		for (int i = 0; i < keys.length; i++) {
			String imei = System.getProperty(keys[i]);
			if (imei != null)
				return imei;
		}
		return null;
	}

	/* ---------------------------- Records ---------------------------- */

	public byte[] loadRecord(int index) {
		try {
			// Opens the store (creating it if needed) and closes it in the finally block. Any
			// exception, such as a record id that is not in the store, returns null.
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			try {
				// Record ids run from 1 to below getNextRecordID, so an index at or past that
				// value has never been added.
				return index < store.getNextRecordID() ? store.getRecord(index) : null;
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public void saveRecord(int index, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
			// Adds empty records until the id exists. Saving index 3 into an empty store adds ids
			// 1, 2 and 3, then overwrites 3.
			while (store.getNextRecordID() <= index)
				store.addRecord(null, 0, 0);
			store.setRecord(index, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			// Failures are only printed, and the method returns normally either way.
			System.out.println("saveRecord " + index + ": " + e);
		}
	}

	public static int readInt() {
		// Big-endian: the bytes 00 00 01 02 read as 258. The & 0xFF keeps a negative byte from
		// sign-extending over the bits already shifted in.
		int value = 0;
		for (int i = 0; i < 4; i++)
			value = (value << 8) | (readBuffer[readPos++] & 0xFF);
		return value;
	}

	public static void writeInt(int value) {
		for (int shift = 24; shift >= 0; shift -= 8)
			writeBuffer[writePos++] = (byte) (value >> shift);
	}

	public static String readString() {
		// A string is stored as its length followed by one 4-byte int per char, so "ab" takes 12
		// bytes.
		int length = readInt();
		StringBuffer text = new StringBuffer(length);
		for (int i = 0; i < length; i++)
			text.append((char) readInt());
		return text.toString();
	}

	public static void writeString(String text) {
		writeInt(text.length());
		for (int i = 0; i < text.length(); i++)
			writeInt(text.charAt(i));
	}

	/** Radix 0 reads a plain decimal number. */
	public static int parseInt(String text, int radix) {
		// Any other radix goes straight to Integer.parseInt, which throws NumberFormatException on
		// text it cannot read.
		return Integer.parseInt(text, radix == 0 ? 10 : radix);
	}

	/* ----------------------------- HTTP ----------------------------- */

	/** Fetches a URL off the frame thread and hands the status and bytes to onResponse. */
	public void requestUrl(final String url, final byte[] post) {
		// The connection runs on its own thread so the frame loop never waits on the network.
		new Thread() {
			public void run() {
				// Stays -1 if the connection fails before a response code arrives, which is the
				// negative status listeners treat as unreachable.
				int status = -1;
				byte[] content = null;
				try {
					HttpConnection http = (HttpConnection) Connector.open(url);
					try {
						if (post != null) {
							http.setRequestMethod(HttpConnection.POST);
							OutputStream out = http.openOutputStream();
							out.write(post);
							out.close();
						}
						status = http.getResponseCode();
						content = ResourceLoader.readAll(http.openInputStream());
					} finally {
						http.close();
					}
				} catch (Exception e) {
					System.out.println("requestUrl " + url + ": " + e);
				}
				// Runs on this network thread rather than the frame thread, whether or not the
				// request succeeded. The screen must implement ResponseListener, or the cast
				// throws ClassCastException.
				responseLength = content == null ? 0 : content.length;
				((ResponseListener) BaseScreen.this).onResponse(status, content);
			}
		}.start();
	}

	public int getResponseLength() {
		return responseLength;
	}
}
