// A stand-in for the game's web app and game server: in memory, for tests and local runs (see README).
package com.velremex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stand-in for the game's web app and game server, kept in memory, for tests and local runs.
 * It is not the game's server: it listens on 127.0.0.1:8088 (the address the app's "website"
 * string names) and answers webapp/NAME and gameserver/NAME with what the app's code parses.
 * Requests carry their values as query parameters, except login and register, which take theirs
 * (the password among them) from a POST form body only; a ";jsessionid=..." in the path is ignored.
 * Lists are wrapped once more ("data":[[...]]), as the app reads getJSONArray("data").getJSONArray(0).
 *
 * Tests: StandInServer server = StandInServer.start(); ... server.reset(); ... server.stop();
 */
public class StandInServer {

	public static final String BASE = "http://127.0.0.1:8088/";

	private static StandInServer instance;

	private HttpServer http;

	/** A registered player. */
	private static class User {
		String codename, password, screenName, phone, imageid;
		int score;
		final Set<String> following = new LinkedHashSet<String>();
	}

	/**
	 * A game of two players (random, invite or rematch), a tournament, or one match of a
	 * tournament. Players are {codename, shinobi, level, status}; a tournament's players are all
	 * its members, and those who have not joined have no shinobi yet.
	 */
	private static class Game {
		final String id;
		final List<JsonObject> players = new ArrayList<JsonObject>();
		final List<JsonObject> msgs = new ArrayList<JsonObject>();
		final List<String> from = new ArrayList<String>();
		boolean open, started;
		String winner, rematch;
		// tournaments
		String creator, champion;
		int fee, prize, round;
		List<JsonObject> entrants;
		final List<Game> matches = new ArrayList<Game>();
		// the match each player was last handed ("tourna" or the alias); his plays, reads and quits go there
		final Map<String, Game> handed = new HashMap<String, Game>();
		// matches
		Game tourna;

		Game(String id) {
			this.id = id;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, List<JsonObject>> inbox = new HashMap<String, List<JsonObject>>();
	private final Map<Long, JsonObject> posts = new LinkedHashMap<Long, JsonObject>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Game> games = new LinkedHashMap<String, Game>();
	// not cleared by reset, so ids and times stay unique in one JVM
	private int next = 1;
	private long lastTime;

	/** Starts the stand-in on 127.0.0.1:8088, or returns the one this JVM already started. */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			StandInServer s = new StandInServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
			s.http.createContext("/", s::handle);
			s.http.start();
			instance = s;
		}
		return instance;
	}

	public void stop() {
		synchronized (StandInServer.class) {
			http.stop(0);
			instance = null;
		}
	}

	/** Forgets every player, mention, image and game. */
	public synchronized void reset() {
		users.clear();
		inbox.clear();
		posts.clear();
		images.clear();
		games.clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			int semi = path.indexOf(';');
			if (semi >= 0)
				path = path.substring(0, semi);
			byte[] body = ex.getRequestBody().readAllBytes();
			String raw = path.equals("/webapp/login") || path.equals("/webapp/register")
					? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
			Object r = answer(path, query(raw),
					ex.getRequestHeaders().getFirst("codename"), ex.getRequestHeaders().getFirst("type"), body);
			if (r == null) {
				code = 404;
				r = "Not found";
			}
			out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
			if (!(r instanceof byte[]))
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized Object answer(String path, Map<String, String> p, String codename, String type, byte[] body) {
		if (path.startsWith("/webapp/image/"))
			return images.get(path.substring("/webapp/image/".length()));
		if (path.equals("/webapp/upload"))
			return upload(codename, type, body);
		if (path.startsWith("/webapp/"))
			return webApp(path.substring("/webapp/".length()), p);
		if (path.startsWith("/gameserver/"))
			return gameServer(path.substring("/gameserver/".length()), p);
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> p = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	private static long num(Map<String, String> p, String key, long def) {
		try {
			return Long.parseLong(p.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- web app ----

	private Object webApp(String name, Map<String, String> p) {
		String c = p.get("codename");
		User u = c == null ? null : users.get(c);
		JsonArray list = new JsonArray();
		switch (name) {
		case "login":
			if (u != null && u.password.equals(p.get("password")))
				return success(player(u));
			return failure("Wrong codename or password");
		case "register":
			if (c == null || c.isEmpty())
				return "Codename is missing";
			if (u != null)
				return "Codename already taken";
			u = new User();
			u.codename = c;
			u.password = p.get("password");
			u.screenName = p.get("screen_name");
			u.phone = p.get("phone_number");
			users.put(c, u);
			return "Registration is successful!";
		case "profile":
			return u == null ? failure("No such player") : success(player(u));
		case "followers":
		case "following":
			for (User x : users.values())
				if (name.equals("followers") ? x.following.contains(c) : u != null && u.following.contains(x.codename))
					list.add(player(x));
			return success(wrap(list));
		case "follow":
		case "unfollow":
			User f = users.get(p.get("friend"));
			if (u == null || f == null)
				return "no";
			if (name.equals("unfollow"))
				u.following.remove(f.codename);
			else if (u.following.add(f.codename))
				mention(f.codename, 1, "@" + c + " follows you", c, 0);
			return "yes";
		case "isfollowing":
			User follower = users.get(p.get("follower"));
			return follower != null && follower.following.contains(c) ? "yes" : "no";
		case "mentions":
			long since = num(p, "since", 0);
			long skip = num(p, "start", 0);
			long limit = num(p, "limit", 0);
			List<JsonObject> in = inbox.containsKey(c) ? inbox.get(c) : new ArrayList<JsonObject>();
			for (int i = in.size() - 1; i >= 0 && (limit <= 0 || list.size() < limit); i--)
				if (in.get(i).get("time").getAsLong() > since && skip-- <= 0)
					list.add(in.get(i));
			return success(wrap(list));
		case "score":
			if (u == null)
				return "no";
			u.score = (int) num(p, "score", u.score);
			return "yes";
		case "search":
			String key = String.valueOf(p.get("search")).toLowerCase();
			JsonArray found = new JsonArray();
			for (User x : users.values())
				if (x.codename.toLowerCase().contains(key) || String.valueOf(x.screenName).toLowerCase().contains(key))
					found.add(player(x));
			JsonArray postsFound = new JsonArray();
			for (JsonObject m : posts.values())
				if (m.get("message").getAsString().toLowerCase().contains(key))
					postsFound.add(m);
			if ("naruto".contains(key))
				list.add(naruto());
			JsonObject data = new JsonObject();
			data.add("user", wrap(found));
			data.add("post", wrap(postsFound));
			data.add("game", wrap(list));
			return success(data);
		case "post":
			JsonObject post = posts.get(num(p, "postid", 0));
			return post == null ? failure("No such post") : success(post);
		case "game":
			return "naruto".equals(p.get("gamename")) ? success(naruto()) : failure("No such game");
		case "games":
			if (u != null)
				list.add(naruto());
			return success(wrap(list));
		case "leaderboard":
			List<User> board = new ArrayList<User>();
			for (User x : users.values())
				if (!"true".equals(p.get("following")) || u != null && u.following.contains(x.codename))
					board.add(x);
			board.sort((a, b) -> b.score - a.score);
			for (User x : board)
				list.add(player(x));
			return success(wrap(list));
		default:
			return null;
		}
	}

	private String upload(String codename, String type, byte[] body) {
		User u = users.get(codename);
		if (u == null)
			return null;
		String name = codename + "-" + (next++) + "." + type;
		images.put(name, body);
		u.imageid = BASE + "webapp/image/" + name;
		return u.imageid;
	}

	private JsonObject player(User u) {
		int followers = 0;
		for (User x : users.values())
			if (x.following.contains(u.codename))
				followers++;
		JsonObject o = new JsonObject();
		o.addProperty("codename", u.codename);
		o.addProperty("screen_name", u.screenName);
		o.addProperty("phone_number", u.phone);
		o.addProperty("imageid", u.imageid);
		o.addProperty("following_count", u.following.size());
		o.addProperty("followers_count", followers);
		o.addProperty("games_count", 1);
		o.addProperty("score", u.score);
		return o;
	}

	/** The catalogue: the one game, which every registered player plays. */
	private JsonObject naruto() {
		JsonObject o = new JsonObject();
		o.addProperty("gamename", "naruto");
		o.addProperty("screen_name", "Naruto");
		o.addProperty("developer", "Velremex");
		o.addProperty("description", "Card fighting game");
		o.addProperty("website", BASE);
		o.addProperty("category", "Card game");
		o.addProperty("followers_count", users.size());
		o.addProperty("link_android", BASE + "webapp/download/naruto");
		return o;
	}

	/** A mention for "to" from "from" (type 1 follow, 2 tournament invite, 3 challenge). */
	private void mention(String to, int type, String message, String from, int amount) {
		long time = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = time;
		User f = users.get(from);
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("codename", from);
		m.addProperty("screen_name", f == null ? from : f.screenName);
		m.addProperty("imageid", f == null ? null : f.imageid);
		m.addProperty("message", message);
		m.addProperty("time", time);
		m.addProperty("id", time);
		m.addProperty("source", "naruto");
		m.addProperty("ref_codename", from);
		if (type == 2)
			m.addProperty("amount", amount);
		if (!inbox.containsKey(to))
			inbox.put(to, new ArrayList<JsonObject>());
		inbox.get(to).add(m);
		posts.put(time, m);
	}

	private static JsonObject success(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "success");
		o.add("data", data);
		return o;
	}

	private static JsonObject failure(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "failure");
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonArray wrap(JsonArray list) {
		JsonArray a = new JsonArray();
		a.add(list);
		return a;
	}

	// ---- game server ----

	private Object gameServer(String name, Map<String, String> p) {
		String c = p.get("codename");
		String type = String.valueOf(p.get("gametype"));
		String id = p.get("gameid");
		Game g = id == null ? null : games.get(id);
		switch (name) {
		case "init":
		case "replay":
			break;
		case "read":
			Game m = played(g, c);
			JsonArray msgs = new JsonArray();
			if (m != null)
				for (int i = (int) num(p, "lstmsg", 0); i < m.msgs.size(); i++)
					if (!m.from.get(i).equals(c))
						msgs.add(m.msgs.get(i));
			JsonObject r = resp("yes");
			r.addProperty("lstmsg", m == null ? 0 : m.msgs.size());
			r.add("msg", msgs);
			return r;
		case "quit":
			quit(g, c);
			return resp("yes");
		case "play":
			m = played(g, c);
			if (m == null)
				return noGame();
			JsonObject msg = new JsonObject();
			msg.addProperty("msgtype", p.get("msgtype"));
			msg.addProperty("gameid", m.id);
			msg.addProperty("codename", c);
			if ("win".equals(p.get("msgtype"))) {
				// the first "win" decides the game; a loser's later "win" (GameWorld.next) is dropped, and
				// so is one for a tournament match the player has not played in yet
				if (m.winner != null || m.tourna != null && !m.from.contains(c))
					return "yes";
				if (m.tourna != null)
					msg.addProperty("prize", 0);
				over(m, c);
			} else
				msg.addProperty("card", p.get("card"));
			m.msgs.add(msg);
			m.from.add(c);
			return "yes";
		default:
			return null;
		}

		// init (POST for create/join, GET for the polls) and replay share the game types
		switch (type) {
		case "create":
		case "create-invite":
			g = newGame("g" + next++);
			g.open = type.equals("create");
			g.players.add(entry(p));
			if (!g.open)
				mention(p.get("players"), 3, g.id, c, 0);
			return gameid(g);
		case "join":
			for (Game x : games.values())
				if (x.open && x.players.size() == 1 && !x.players.get(0).get("codename").getAsString().equals(c)) {
					x.open = false;
					x.players.add(entry(p));
					return gameid(x);
				}
			JsonObject no = resp("No");
			no.addProperty("msg", "No game found, you can start a new game");
			return no;
		case "join-invite":
			if (g == null || g.creator != null || member(g, c) == null && g.players.size() != 1)
				return noGame();
			if (member(g, c) == null)
				g.players.add(entry(p));
			return gameid(g);
		case "create-tourna":
			g = newGame(next++ + "tt");
			// a continue on a tournament answers with this alias (see continue below)
			games.put("yes" + g.id, g);
			g.creator = c;
			g.fee = (int) num(p, "price", 0);
			g.players.add(entry(p));
			for (String invitee : String.valueOf(p.get("players")).split(",")) {
				JsonObject o = new JsonObject();
				o.addProperty("codename", invitee);
				g.players.add(o);
				mention(invitee, 2, g.id, c, g.fee);
			}
			return gameid(g);
		case "join-tourna":
			JsonObject me = g == null || g.creator == null || g.started ? null : member(g, c);
			if (me == null)
				return noGame();
			me.addProperty("shinobi", p.get("shinobi"));
			me.addProperty("level", num(p, "level", 0));
			return gameid(g);
		case "check":
		case "start":
		case "check-tourna":
		case "tourna":
			if (g == null)
				return state("no", new ArrayList<JsonObject>());
			if (g.creator != null)
				return tourna(g, c, type, id.startsWith("yes"));
			if (type.equals("start") && g.players.size() == 2)
				g.started = true;
			return state(g.started ? "yes" : "no", g.players);
		case "continue":
			if (g != null && g.creator != null)
				return g.champion == null && status(g, member(g, c)) != 5 ? "yes" + g.id : "no";
			if (g == null || member(g, c) == null)
				return "no";
			// the rematch's id is the reply, so it has to contain "yes" (FightMenuActivity)
			Game again = g.rematch == null ? null : games.get(g.rematch);
			if (again == null) {
				again = newGame("yes" + next++);
				g.rematch = again.id;
			}
			if (member(again, c) == null) {
				JsonObject o = member(g, c).deepCopy();
				o.addProperty("shinobi", p.get("shinobi"));
				again.players.add(o);
			}
			return again.id;
		case "continue-tourna":
			if (g == null || g.creator == null)
				return noGame();
			JsonObject r = resp(status(g, member(g, c)) == 5 ? "no" : "yes");
			r.addProperty("round", c.equals(g.champion) ? -1 : g.round);
			if (c.equals(g.champion))
				r.addProperty("prize", g.prize);
			return r;
		default:
			return noGame();
		}
	}

	private Game newGame(String id) {
		Game g = new Game(id);
		games.put(id, g);
		return g;
	}

	private static JsonObject entry(Map<String, String> p) {
		JsonObject o = new JsonObject();
		o.addProperty("codename", p.get("codename"));
		o.addProperty("shinobi", p.get("shinobi"));
		o.addProperty("level", num(p, "level", 0));
		o.addProperty("status", 2);
		return o;
	}

	private static JsonObject member(Game g, String c) {
		for (JsonObject o : g.players)
			if (o.get("codename").getAsString().equals(c))
				return o;
		return null;
	}

	private static JsonObject resp(String resp) {
		JsonObject o = new JsonObject();
		o.addProperty("resp", resp);
		return o;
	}

	private static JsonObject gameid(Game g) {
		JsonObject o = resp("yes");
		o.addProperty("gameid", g.id);
		return o;
	}

	private static JsonObject noGame() {
		JsonObject o = resp("No");
		o.addProperty("msg", "No game found");
		return o;
	}

	private static JsonObject state(String resp, List<JsonObject> players) {
		JsonObject o = resp(resp);
		JsonArray a = new JsonArray();
		for (JsonObject x : players)
			a.add(x);
		o.add("players", a);
		return o;
	}

	/** The game a player plays under this id: the game itself, or in a tournament his last match. */
	private static Game target(Game g, String c) {
		if (g == null || g.creator == null)
			return g;
		for (int i = g.matches.size() - 1; i >= 0; i--)
			if (member(g.matches.get(i), c) != null)
				return g.matches.get(i);
		return null;
	}

	/** The game a player's plays, reads and quits go to: in a tournament the match he was last handed, else target's. */
	private static Game played(Game g, String c) {
		Game m = g == null ? null : g.handed.get(c);
		return m != null ? m : target(g, c);
	}

	/**
	 * A member's status icon in WaitActivity2: 1 invited, 2 joined and waiting (lobby, a bye, or
	 * a won match), 4 playing a match, 5 out (lost, or never joined a started tournament).
	 */
	private static int status(Game t, JsonObject o) {
		if (o == null || !o.has("shinobi"))
			return o != null && !t.started ? 1 : 5;
		String c = o.get("codename").getAsString();
		Game m = target(t, c);
		if (m == null || m.winner == null && m.players.size() < 2)
			return 2;
		return m.winner == null ? 4 : m.winner.equals(c) ? 2 : 5;
	}

	/**
	 * check, start, check-tourna and tourna on a tournament. The creator's "start" (WaitActivity2)
	 * starts it once two members have joined. While the player's match of the current round is
	 * not ready (lobby, bye, waiting for the next round), the reply is "no" with the round and
	 * every member's status. Once it is ready: the lobby (WaitActivity2) gets "yes" with the
	 * round's players in pair order; "tourna" (TournamentActivity) and the "yes"+id alias
	 * (WaitActivity after FightMenuActivity's continue) get "yes" with the two players of his
	 * match.
	 */
	private static JsonObject tourna(Game t, String c, String type, boolean alias) {
		List<JsonObject> joined = new ArrayList<JsonObject>();
		for (JsonObject o : t.players)
			if (o.has("shinobi"))
				joined.add(o);
		if (type.equals("start") && !alias && !t.started && t.creator.equals(c) && joined.size() > 1) {
			t.started = true;
			t.prize = t.fee * joined.size();
			round(t, joined);
		}
		Game m = target(t, c);
		if (m == null || m.winner != null) {
			for (JsonObject o : t.players)
				o.addProperty("status", status(t, o));
			JsonObject no = state("no", t.players);
			no.addProperty("round", t.round);
			return no;
		}
		if (alias || type.equals("tourna"))
			t.handed.put(c, m);
		if (type.equals("tourna")) {
			// TournamentActivity takes the last entry as the one who opens, WaitActivity the first
			List<JsonObject> reversed = new ArrayList<JsonObject>(m.players);
			Collections.reverse(reversed);
			return state("yes", reversed);
		}
		return state("yes", alias ? m.players : t.entrants);
	}

	/** Pairs the entrants in order: 0-1, 2-3, ...; an odd last one gets a bye (a match he has won). */
	private static void round(Game t, List<JsonObject> entrants) {
		t.round++;
		t.entrants = entrants;
		for (int i = 0; i < entrants.size(); i += 2) {
			Game m = new Game(t.id);
			m.tourna = t;
			m.round = t.round;
			m.players.add(entrants.get(i));
			if (i + 1 < entrants.size())
				m.players.add(entrants.get(i + 1));
			else
				m.winner = entrants.get(i).get("codename").getAsString();
			t.matches.add(m);
		}
	}

	/** Ends a game; in a tournament, a round whose matches are all won makes the next round or, the last, a champion. */
	private static void over(Game m, String winner) {
		m.winner = winner;
		Game t = m.tourna;
		if (t == null)
			return;
		List<JsonObject> winners = new ArrayList<JsonObject>();
		for (Game x : t.matches)
			if (x.round == t.round) {
				if (x.winner == null)
					return;
				winners.add(member(x, x.winner));
			}
		if (winners.size() == 1) {
			t.champion = winner;
			// the champion reads a "win" naming him with the prize (GameMultiThread pays it)
			JsonObject msg = new JsonObject();
			msg.addProperty("msgtype", "win");
			msg.addProperty("gameid", m.id);
			msg.addProperty("codename", winner);
			msg.addProperty("prize", t.prize);
			m.msgs.add(msg);
			m.from.add("");
		} else
			round(t, winners);
	}

	/** A player leaves: before the start he is taken off the game, after it the other side gets a quit. */
	private static void quit(Game g, String c) {
		if (g == null)
			return;
		if (g.creator != null && !g.started) {
			JsonObject o = member(g, c);
			if (o != null) {
				o.remove("shinobi");
				o.remove("level");
			}
			return;
		}
		Game m = played(g, c);
		if (m == null || m.winner != null && m.tourna != null)
			return;
		if (!m.started && m.tourna == null) {
			m.players.remove(member(m, c));
			return;
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("msgtype", "quit");
		msg.addProperty("gameid", m.id);
		msg.addProperty("playerid", c);
		m.msgs.add(msg);
		m.from.add(c);
		if (m.tourna != null)
			for (JsonObject o : m.players)
				if (!o.get("codename").getAsString().equals(c)) {
					over(m, o.get("codename").getAsString());
					break;
				}
	}
}
