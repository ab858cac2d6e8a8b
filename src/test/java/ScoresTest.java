/*
 * Drives the game with GameDriver to its name entry (state 14) and checks multi-tap names, the
 * locally kept top five, and online rank and paging. Before each test, a new ScoreServer with an
 * empty table is put behind an HttpServer on a free loopback port. The JDK proxy properties then
 * send every HttpURLConnection request to it, whatever the host. The static driver field is shared
 * with the server thread, which reads it to hold answers while the game is still on the name
 * entry.
 */
import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ScoresTest {
	static HttpServer server;

	@After
	public void stopScoreServer() {
		server.stop(0);
	}

	/** The game being driven, or null before one starts. */
	static GameDriver driver;

	@Before
	public void startScoreServer() throws Exception {
		// driver is static, so it is cleared first; until toNameEntry sets it, requests are
		// answered at once, as the third test's direct submissions need.
		driver = null;
		ScoreServer scores = new ScoreServer();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// As over a phone network, an answer comes after the game has left the name entry.
		server.createContext("/", exchange -> {
			// Holds the answer in 10 ms steps, at most 300 of them, which is about 3 s.
			for (int i = 0; i < 300 && driver != null && driver.intf().state == 14; i++)
				GameDriver.pause(10);
			scores.answer(exchange);
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	static GameDriver toNameEntry() {
		GameDriver d = GameDriver.start();
		d.toMainMenu(false);
		d.play();
		d.scoreAndQuit();
		driver = d;
		return d;
	}

	/** OK on the name entry: the name is saved and its rank comes back from the server. */
	static void save(GameDriver d) {
		d.press(GameDriver.LEFT_SOFT);
		d.waitForState(13);
		d.waitFor(() -> !d.game.rankTexts.equals(""), 3000);
	}

	static void type(GameDriver d, int key, int taps) {
		for (int i = 0; i < taps; i++)
			d.digit(key);
		// The 22 frames after the taps keep them apart from the next tap. Two taps of key 4 give
		// H, and four of key 9 give Z.
		d.frames(22);
	}

	@Test
	public void nameEntryTakesMultiTapLettersDeletesMovesAndWarnsWithoutALetter() {
		GameDriver d = toNameEntry();
		MenuScreen m = d.intf();
		assertEquals("------", m.nameBuffer.toString());
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(14, m.state);
		assertTrue(m.showMinLengthWarning);
		d.waitFor(() -> !m.showMinLengthWarning, 1500);
		assertTrue(System.currentTimeMillis() - d.game.powerUpTime >= 1000);

		d.digit(2);
		d.digit(2);
		assertEquals("B-----", m.nameBuffer.toString());
		d.press(GameDriver.CLEAR);
		type(d, 3, 1);
		assertEquals("D-----", m.nameBuffer.toString());
		d.digit(2);
		d.press(GameDriver.CLEAR);
		d.frames(22);
		type(d, 4, 2);
		assertEquals("DH----", m.nameBuffer.toString());
		type(d, 9, 4);
		assertEquals("DHZ---", m.nameBuffer.toString());
		d.press(GameDriver.LEFT);
		d.press(GameDriver.CLEAR);
		assertEquals("DH----", m.nameBuffer.toString());
		d.press(GameDriver.RIGHT);
		assertEquals(3, m.cursorPos);
		int score = d.game.score;
		save(d);
		assertEquals("DH", m.playerNames[0]);
		assertEquals(score, m.scores[0]);
	}

	@Test
	public void theTopFiveIsKeptOnThePhoneAcrossRuns() {
		GameDriver d = toNameEntry();
		type(d, 2, 1);
		save(d);
		d = toNameEntry();
		type(d, 2, 3);
		save(d);
		d = GameDriver.start();
		d.toMainMenu(false);
		d.select(1);
		d.waitForState(13);
		assertEquals(2, d.intf().menuMode);
		assertTrue(Arrays.asList(d.intf().playerNames).containsAll(Arrays.asList("A", "C")));
	}

	static void submit(String name, int score) throws Exception {
		// The proxy properties send this to the local server, which matches only the end of the
		// path.
		URL url = new URL("http://games.studio.example/highscores/updateScore.php?name=" + name + "&score=" + score);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		assertEquals(200, http.getResponseCode());
		http.disconnect();
	}

	@Test
	public void aSubmittedNameIsListedOnlineWithItsRankAndThePagesMove() throws Exception {
		// Scores 1000 to 1005 fill ranks 1 to 6, from P5 down to P0.
		for (int i = 0; i < 6; i++)
			submit("P" + i, 1000 + i);
		GameDriver d = toNameEntry();
		type(d, 8, 1);
		save(d);
		// Rank 7 holds only if the played score is at most 1000, because the server places a score
		// below every equal or higher one.
		assertEquals("7", d.game.rankTexts);
		d.press(GameDriver.LEFT_SOFT);
		assertEquals(1, d.intf().menuMode);
		assertEquals(1, d.intf().page);
		// The server lists up to five rows starting at the given index; from index 5 these are P0
		// and then T.
		d.waitFor(() -> "T".equals(d.game.rankList[1]), 3000);
		assertEquals(7, d.game.rankTotal);
		assertTrue(d.intf().showRank);
		d.press(GameDriver.UP);
		assertEquals(0, d.intf().page);
		d.waitFor(() -> "P5".equals(d.game.rankList[0]), 3000);
		d.press(GameDriver.DOWN);
		d.waitFor(() -> "T".equals(d.game.rankList[1]), 3000);

		// Index 100 is past all seven entries, so the server answers only -~.
		d.game.fetchScores(100);
		d.waitFor(() -> "-~".equals(d.game.cotentString), 3000);
		assertEquals(200, d.game.contentCodeRecieved);
		assertEquals(7, d.game.rankTotal);
		assertEquals("", d.game.rankList[0]);
	}
}
