/*
 * Stand-in for the game's score server (the highscores and promo paths the
 * game calls). It keeps the scores in memory. Start it with
 *   java -cp target/classes ScoreServer [port]
 * and point the game's HTTP at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	/** Name and score, highest score first; an equal score ranks below the earlier one. */
	final List<Object[]> table = new ArrayList<Object[]>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("score server on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		final ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> scores.answer(exchange));
		server.start();
		return server;
	}

	synchronized void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body;
		int status = 200;
		if (path.endsWith("/highscores/updateScore.php")) {
			int score = Integer.parseInt(query.get("score"));
			int rank = 0;
			while (rank < table.size() && (Integer) table.get(rank)[1] >= score)
				rank++;
			table.add(rank, new Object[] { query.get("name"), score });
			body = String.valueOf(rank + 1);
		} else if (path.endsWith("/highscores/getScores.php")) {
			int first = Integer.parseInt(query.get("page"));
			StringBuilder rows = new StringBuilder(first < table.size() ? table.size() + "~" : "-~");
			for (int i = first; i < table.size() && i < first + 5; i++)
				rows.append(table.get(i)[0]).append('~').append(table.get(i)[1]).append('~');
			body = rows.toString();
		} else if (path.endsWith("/promo/getpromo/fbauth.php")) {
			body = "OK";
		} else {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return values;
	}
}
