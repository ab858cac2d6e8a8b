/*
 * Stand-in for the outside ad/promo service that the game opens on (state 18).
 * It does not reach any service: it lists the descriptor's FullGame_URL on a
 * plain screen, moves the highlight, and opens the highlighted entry with
 * platformRequest.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class HttpConnector {
	MIDlet midlet;
	GameScreen game;
	String[] entries;
	int selected = 0;
	int mode;
	public boolean finished = false;

	public HttpConnector(MIDlet midlet, GameScreen game) {
		this.midlet = midlet;
		this.game = game;
	}

	public void init() {
		entries = new String[] { midlet.getAppProperty("FullGame_URL") };
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void connect() {
		finished = true;
	}

	/** The real service starts its download here; the stand-in has nothing to fetch. */
	public void start() {
	}

	public String getStatus() {
		return String.valueOf(mode);
	}

	public void moveUp() {
		selected = (selected + entries.length - 1) % entries.length;
	}

	public void moveDown() {
		selected = (selected + 1) % entries.length;
	}

	public void select() {
		try {
			game.platformRequest(entries[selected]);
		} catch (Exception e) {
			System.out.println("promo " + entries[selected] + ": " + e);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, game.getWidth(), game.getHeight());
		for (int i = 0; i < entries.length; i++) {
			g.setColor(i == selected ? 0x0000FF : 0x000000);
			g.drawString(String.valueOf(entries[i]), 4, 20 + i * 20, Graphics.TOP | Graphics.LEFT);
		}
	}
}
