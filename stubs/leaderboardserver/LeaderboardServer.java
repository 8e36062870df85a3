/*
 * Stand-in for MySDK's leaderboard and words service, which can't be had here: a small working
 * server on this machine, on the port of the settings JSON's URLs. It keeps sessions, each
 * player's best score per board and a short list of forbidden words in memory.
 * Run by itself: java -cp <classes>:<gson> leaderboardserver.LeaderboardServer
 */
package leaderboardserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class LeaderboardServer {
	/** A word check fails when the word holds one of these, case ignored. */
	static final String[] FORBIDDEN_WORDS = {"idiot", "stupid", "loser"};

	private interface Answer {
		/** The reply to a request, or null for 401 (unknown session). */
		JsonObject to(JsonObject request);
	}

	private static class Entry {
		final String playerid;
		final int score;
		final String name;

		Entry(String playerid, int score, String name) {
			this.playerid = playerid;
			this.score = score;
			this.name = name;
		}
	}

	private final HttpServer server;
	/** sessionid to playerid */
	private final Map<String, String> sessions = new HashMap<>();
	/** gameid to leaderboardid to playerid to that player's best entry */
	private final Map<String, Map<String, Map<String, Entry>>> games = new HashMap<>();

	public LeaderboardServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		route("/leaderboard/session", this::session);
		route("/leaderboard/score", this::score);
		route("/leaderboard/fetch", this::fetch);
		route("/words/check", this::checkWord);
		route("/words/all", request -> {
			JsonObject reply = new JsonObject();
			reply.add("words", new Gson().toJsonTree(FORBIDDEN_WORDS));
			return reply;
		});
		server.start();
	}

	/** Starts a server on the port of the URLs in src/main/assets/settings.json. */
	public static LeaderboardServer start() throws IOException {
		String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/settings.json")), StandardCharsets.UTF_8);
		String url = JsonParser.parseString(settings).getAsJsonObject().get("leaderboardSessionURL").getAsString();
		return new LeaderboardServer(URI.create(url).getPort());
	}

	public static void main(String[] args) throws IOException {
		LeaderboardServer server = start();
		System.out.println("Leaderboard and words stand-in listening on port " + server.server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
	}

	private void route(String path, Answer answer) {
		server.createContext(path, exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			JsonObject reply;
			synchronized (this) {
				reply = answer.to(request);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			if (reply == null) {
				exchange.sendResponseHeaders(401, -1);
			} else {
				byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
			exchange.close();
		});
	}

	private static String string(JsonObject request, String key) {
		return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
	}

	private JsonObject session(JsonObject request) {
		String sessionid = UUID.randomUUID().toString();
		sessions.put(sessionid, string(request, "playerid"));
		JsonObject reply = new JsonObject();
		reply.addProperty("sessionid", sessionid);
		return reply;
	}

	private boolean knownSession(JsonObject request) {
		return string(request, "playerid").equals(sessions.get(string(request, "sessionid")));
	}

	private Map<String, Map<String, Entry>> boards(JsonObject request) {
		return games.computeIfAbsent(string(request, "gameid"), k -> new TreeMap<>());
	}

	private JsonObject score(JsonObject request) {
		if (!knownSession(request)) {
			return null;
		}
		String playerid = string(request, "playerid");
		int score = request.get("score").getAsInt();
		Map<String, Entry> board = boards(request).computeIfAbsent(string(request, "leaderboardid"), k -> new HashMap<>());
		Entry best = board.get(playerid);
		if (best == null || score > best.score) {
			best = new Entry(playerid, score, string(request, "name"));
			board.put(playerid, best);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("leaderboardid", string(request, "leaderboardid"));
		reply.addProperty("score", best.score);
		return reply;
	}

	private JsonObject fetch(JsonObject request) {
		if (!knownSession(request)) {
			return null;
		}
		Map<String, Map<String, Entry>> boards = boards(request);
		List<String> ids = request.has("leaderboardid")
				? List.of(string(request, "leaderboardid")) : new ArrayList<>(boards.keySet());
		JsonArray leaderboards = new JsonArray();
		for (String id : ids) {
			List<Entry> entries = new ArrayList<>(boards.getOrDefault(id, Map.of()).values());
			entries.sort((a, b) -> Integer.compare(b.score, a.score));
			JsonArray top10 = new JsonArray();
			JsonObject rank = new JsonObject();
			rank.addProperty("rank", 0);
			rank.addProperty("rankstr", "-");
			rank.addProperty("score", 0);
			rank.addProperty("message", "No score yet");
			for (int i = 0; i < entries.size(); i++) {
				Entry entry = entries.get(i);
				if (i < 10) {
					JsonObject row = new JsonObject();
					row.addProperty("playerid", entry.playerid);
					row.addProperty("position", i + 1);
					row.addProperty("score", entry.score);
					row.addProperty("name", entry.name);
					top10.add(row);
				}
				if (entry.playerid.equals(string(request, "playerid"))) {
					rank.addProperty("rank", i + 1);
					rank.addProperty("rankstr", String.valueOf(i + 1));
					rank.addProperty("score", entry.score);
					rank.addProperty("message", "Your best score");
				}
			}
			JsonObject board = new JsonObject();
			board.addProperty("leaderboardid", id);
			board.add("top10", top10);
			board.add("rank", rank);
			leaderboards.add(board);
		}
		JsonObject reply = new JsonObject();
		reply.add("leaderboards", leaderboards);
		return reply;
	}

	private JsonObject checkWord(JsonObject request) {
		String word = string(request, "word");
		boolean valid = !word.isEmpty();
		for (String forbidden : FORBIDDEN_WORDS) {
			valid &= !word.toLowerCase().contains(forbidden);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("word", word);
		reply.addProperty("valid", valid);
		return reply;
	}
}
