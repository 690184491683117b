/*
 * Wraps the app's HTTP calls to its game and social servers and mirrors some of the results into
 * the local VelremexDB cache. Game calls build their URL from Utils.GetGameURL plus a string
 * resource and add the shared Settings.sessionID as a jsessionid path parameter when one is set;
 * gameRequest and gameResponse also store a new id taken from the "sessionID" response header.
 * Profile, friend, mention, game and leaderboard calls parse a JSON body of the form result/data,
 * turn each entry into an object with Gson, and write some of them to the DB so later cache-only
 * calls can answer without the network. The coin balance lives in Settings: game joins debit it
 * before the request and refund it on failure, and getMentions credits kept type-8 mentions.
 */
package com.velremex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.velremex.naruto.MentionSearchResult;
import com.velremex.naruto.R;
import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Player;
import com.velremex.object.Buddy;
import com.velremex.object.Game;
import com.velremex.object.Mention;
import com.velremex.object.User;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class VelremexHelper {

	private Context context;
	/**
	 * Shared database instance; every cache read and write in this class goes through it.
	 */
	private VelremexDB velremexDB;
	/**
	 * Codename of the acting player, sent with almost every request as the caller's identity.
	 */
	private String codename;
	/**
	 * One Gson instance, reused for every parse and serialization.
	 */
	private Gson gson;

	/**
	 * Acts as the stored player, reading the codename once from Settings at construction.
	 */
	public VelremexHelper(Context context) {
		this.context = context;

		velremexDB = VelremexDB.getInstance(context);
		codename = Settings.getPlayer(context).getCodename();
		gson = new Gson();
	}

	/**
	 * Acts as the given codename instead of the one stored in Settings.
	 */
	public VelremexHelper(Context context, String codename) {
		this.context = context;
		this.codename = codename;
		velremexDB = VelremexDB.getInstance(context);
		gson = new Gson();
	}

	/**
	 * Joins lines with no separator, so JSON spread over several lines arrives as one line; on a
	 * read error it returns the text read so far, and it closes the stream in every case.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	// Most callers run these requests off the UI thread, which has no Looper, so the toast is made
	// and shown on the UI thread.
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Asks the game server to start or match a game and returns the game id, or null. The price is
	 * taken off first, so with 50 coins and price 10 the balance is 40 while the request runs; a
	 * "No" answer, any other answer, or an exception leaves gid null and the balance goes back to
	 * 50.
	 */
	public String gameRequest(String type, String players, int price) {
		String gid = null;

		if (price > 0) {
			int coins = Settings.getCoins(context) - price;
			Settings.saveCoins(coins, context);
		}
		String url = Utils.GetGameURL(context)
				+ context.getString(R.string.initgame_url);
		// The jsessionid is a path parameter, so it has to be added before the query string that
		// begins with '?' below.
		if (Settings.sessionID != null) {
			url += ";jsessionid=" + Settings.sessionID;
		}
		url += "?codename=" + codename + "&players=" + players + "&gametype="
				+ type + "&shinobi=" + Settings.getShinobi(context) + "&level="
				+ Settings.getPlayer(context).getScore() + "&price=" + price;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// The whole URL is encoded at once, so codenames or types with spaces or other
			// reserved characters still form a valid request.
			HttpPost httppost = new HttpPost(HttpRequest.encode(url));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The new id goes into a static field, so every later request from any helper
				// instance sends it.
				Header h = response.getFirstHeader("sessionID");
				if (h != null && h.getValue() != null) {
					Settings.sessionID = h.getValue();

				}
				InputStream instream = entity.getContent();
				String s = convertStreamToString(instream);
				JSONObject msg = new JSONObject(s);
				String resp = msg.getString("resp");
				// The comparison is case-sensitive. If the "msg" key is missing, getString throws,
				// control lands in the catch, and the price is refunded.
				if (resp.equals("yes"))
					gid = msg.getString("gameid");
				else if (resp.equals("No")) {
					String msgs = msg.getString("msg");
					if (msgs == null)
						msgs = "No game found, you can start a new game";
					toast(msgs);
				}
				instream.close();
			} else
				toast("Error in network connection");
		} catch (Exception e) {
			e.printStackTrace();
			gid = null;
		}
		// a refused or failed request gives the coins back
		if (gid == null && price > 0)
			Settings.saveCoins(Settings.getCoins(context) + price, context);
		return gid;
	}

	/**
	 * Joins an existing game by id rather than by a players list; otherwise it debits, parses,
	 * toasts and refunds exactly as gameRequest does.
	 */
	public String gameResponse(String type, String id, int price) {
		String gid = null;
		if (price > 0) {
			int coins = Settings.getCoins(context) - price;
			Settings.saveCoins(coins, context);
		}
		System.out.println("game id is = " + id);

		String url = Utils.GetGameURL(context)
				+ context.getString(R.string.initgame_url);
		if (Settings.sessionID != null) {
			url += ";jsessionid=" + Settings.sessionID;
		}
		url += "?codename=" + codename + "&shinobi="
				+ Settings.getShinobi(context) + "&gameid=" + id + "&gametype="
				+ type + "&level=" + Settings.getPlayer(context).getScore()
				+ "&price=" + price;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(HttpRequest.encode(url));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				Header h = response.getFirstHeader("sessionID");
				if (h != null && h.getValue() != null) {
					Settings.sessionID = h.getValue();
				}
				InputStream instream = entity.getContent();
				String s = convertStreamToString(instream);
				JSONObject msg = new JSONObject(s);
				String resp = msg.getString("resp");
				if (resp.equals("yes"))
					gid = msg.getString("gameid");
				else if (resp.equals("No")) {
					String msgs = msg.getString("msg");
					if (msgs == null)
						msgs = "No game found, you can start a new game";
					toast(msgs);
				}
				instream.close();
			} else
				toast("Error in network connection");
		} catch (Exception e) {
			e.printStackTrace();
			gid = null;
		}
		// a refused or failed request gives the coins back
		if (gid == null && price > 0)
			Settings.saveCoins(Settings.getCoins(context) + price, context);
		return gid;
	}

	/**
	 * Mode 0 polls the init endpoint and mode 1 the replay endpoint. Any other mode sends nothing
	 * and returns null. With encoding on, the name/value pairs become the query string, and the
	 * round number is formatted as text.
	 */
	public String checkGameStart(String gameid, String type, int mode, int round) {
		String url = null;
		switch (mode) {
		case 0:
			url = Utils.GetGameURL(context)
					+ context.getString(R.string.initgame_url);
			break;
		case 1:
			url = Utils.GetGameURL(context)
					+ context.getString(R.string.gamereplay_url);
			break;
		default:
			break;
		}

		String s = null;
		if (url != null) {
			if (Settings.sessionID != null) {
				url += ";jsessionid=" + Settings.sessionID;
			}
			s = HttpRequest.get(url, true, "codename", codename, "gameid",
					gameid, "gametype", type, "round", round).body();

		}
		return s;
	}

	/**
	 * Reads game messages; the type argument is sent as the "lstmsg" parameter.
	 */
	public String gameRead(String gameid, String type) {
		String url = Utils.GetGameURL(context)
				+ context.getString(R.string.gameread_url);
		if (Settings.sessionID != null)
			url += ";jsessionid=" + Settings.sessionID;

		String s = HttpRequest.get(url, true, "codename", codename, "gameid",
				gameid, "lstmsg", type).body();
		return s;
	}

	/**
	 * The shinobi name comes from the static Assets.shinobi, not from Settings, so that object
	 * must be set before this call.
	 */
	public String gameContinue(String gameid, String type) {
		String url = Utils.GetGameURL(context)
				+ context.getString(R.string.gamereplay_url);
		if (Settings.sessionID != null)
			url += ";jsessionid=" + Settings.sessionID;

		String s = HttpRequest.get(url, true, "codename", codename, "gameid",
				gameid, "shinobi", Assets.shinobi.getName(), "gametype", type)
				.body();
		return s;
	}

	/**
	 * The quit counts as confirmed when "yes" appears anywhere in the body; the raw body is
	 * returned either way.
	 */
	public String gameQuit(String gameid) {
		String url = Utils.GetGameURL(context)
				+ context.getString(R.string.gamequit_url);
		if (Settings.sessionID != null)
			url += ";jsessionid=" + Settings.sessionID;

		String s = HttpRequest.get(url, true, "codename", codename, "gameid",
				gameid).body();
		if (s.contains("yes")) {
			toast("Quit successful");
		}
		return s;
	}

	/**
	 * Any failure is swallowed and null is returned, so callers have to handle a null body.
	 */
	public String gameSend(String gameid, String type, String shinobi,
			String card) {
		String url = Utils.GetGameURL(context)
				+ context.getString(R.string.gameplay_url);
		if (Settings.sessionID != null)
			url += ";jsessionid=" + Settings.sessionID;

		String s = null;
		try {
			s = HttpRequest.get(url, true, "codename", codename, "gameid",
					gameid, "msgtype", type, "card", card, "shinobi", shinobi)
					.body();
		} catch (Exception ex) {

		}
		return s;
	}

	/**
	 * The cached copy is read first and is returned if cachedOnly is set or the network step
	 * fails. A successful fetch replaces it: the player's own profile goes to Settings, while
	 * another user is stored only when alsoPersist is true. Whether that is an insert or an update
	 * depends on whether a cached row was found.
	 */
	public Player getUserById(String userId, boolean cachedOnly,
			boolean alsoPersist) {
		Player user = null;
		boolean existing = false;
		try {
			String userJson = velremexDB.getUserById(userId);
			if (userJson != null) {
				existing = true;
				user = gson.fromJson(userJson, Player.class);
			}
			if (!cachedOnly) {
				String url = Utils.GetURL(context)
						+ context.getString(R.string.profile_url);

				String s = HttpRequest.get(url, true, "codename", userId)
						.body();
				JSONObject j = new JSONObject(s);
				if (j.getString("result").equals("success")) {
					String re = j.getString("data");
					user = gson.fromJson(re, Player.class);
					String userJson1 = gson.toJson(user);
					if (userId != null
							&& userId.equals(Settings.getPlayer(context)
									.getCodename())) {
						Settings.savePlayer(user, context);
					} else if (alsoPersist) {
						if (existing == false)
							velremexDB.insertUser(userId, userJson1,
									user.getScreenName());
						else
							velremexDB.updateUser(userId, userJson1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * list_id 0 fetches followers and any other value fetches following. Only the acting player's
	 * own following list is written to the DB, which is what lets the catch below rebuild it
	 * offline.
	 */
	public List<Player> getFriends(String userId, int list_id) {
		// can be between followers and following
		ArrayList<Player> users = new ArrayList<Player>();

		try {
			String url;
			if (list_id == 0)
				url = Utils.GetURL(context)
						+ context.getString(R.string.followers_url);
			else
				url = Utils.GetURL(context)
						+ context.getString(R.string.following_url);

			String s = HttpRequest.get(url, true, "codename", userId).body();
			JSONObject j = new JSONObject(s);
			if (j.getString("result").equals("success")) {
				// Data is an array whose first element holds the entries; each entry is read as a
				// string and parsed by Gson.
				JSONArray results = j.getJSONArray("data").getJSONArray(0);
				for (int i = 0; i < results.length(); i++) {
					Player data = gson.fromJson(results.getString(i),
							Player.class);
					// Check if it's there in db

					String userJson = velremexDB.getUserById(data.getCodename());
					if (userId.equals(Settings.getPlayer(context)
							.getCodename()) && list_id == 1) {

						String userJson2 = gson.toJson(data);
						if (userJson == null)
							velremexDB.insertUser(data.getCodename(), userJson2,
									data.getScreenName());
						else
							velremexDB.updateUser(data.getCodename(), userJson2);
					}

					users.add(data);
				}
			}

		} catch (Exception e) {
			// The cache fallback runs only when nothing was added before the failure, so a failure
			// partway through returns the partial list. The rows are parsed as Buddy objects,
			// which the list accepts as Players.
			if (userId.equals(Settings.getPlayer(context).getCodename())
					&& list_id == 1 && users.isEmpty()) {
				ArrayList<String> ars = velremexDB.getAllUser();
				for (String s : ars) {
					Buddy u = gson.fromJson(s, Buddy.class);
					users.add(u);
				}
			}

			e.printStackTrace();
		}
		return users;
	}

	/**
	 * materializeMention returns null for a row that does not parse, and that null is added to the
	 * list as it is.
	 */
	public List<Mention> getMentionsFromDb(long sinceId, int howMany) {
		List<Mention> ret = new ArrayList<Mention>();
		List<String> responseList = velremexDB.getMentionsObjsOlderThan(sinceId,
				howMany);

		for (String responseObj : responseList) {
			Mention status = materializeMention(responseObj);

			ret.add(status);
		}
		return ret;

	}

	/**
	 * Fetches up to 100 mentions newer than the stored read mark for key 0; with no mark stored,
	 * only the count is set.
	 */
	public MentionSearchResult getMentions() {
		Paging paging = new Paging();
		MentionSearchResult result = new MentionSearchResult();

		try {
			long last = velremexDB.getLastRead(0);
			System.out.println("last from db = " + last);
			if (last > 0)
				paging.sinceId(last).setCount(100);
			else
				paging.setCount(100);

			String url = Utils.GetURL(context)
					+ context.getString(R.string.mention_url);

			String s = HttpRequest.get(url, true, "codename", codename,
					"since", paging.getSinceId(), "start", paging.getStart(),
					"limit", paging.getCount()).body();
			JSONObject j = new JSONObject(s);
			if (j.getString("result").equals("success")) {
				JSONArray results = j.getJSONArray("data").getJSONArray(0);
				for (int i = 0; i < results.length(); i++) {
					Mention data = gson.fromJson(results.getString(i),
							Mention.class);

					// types 3, 2 and 8 from other sources are skipped
					boolean checkStatus = (data.getType() == 3);
					checkStatus = checkStatus
							| (data.getType() == 2);
					checkStatus = checkStatus
							| (data.getType() == 8);
					checkStatus = checkStatus
							& (data.getSource() != null && !data.getSource()
									.equals("naruto"));

					if (!checkStatus) {
						result.addTweet(data);
						if (data.getType() == 8) {
							int coins = Settings.getCoins(context);
							coins += data.getAmount();
							Settings.saveCoins(coins, context);
						}
					}
				}
				// The first kept mention's time becomes the new read mark, so the server's first
				// entry is treated as the newest one.
				if (result.getTweets().size() > 0) {
					long newLast = result.getTweets().get(0).getTime();
					velremexDB.updateOrInsertLastRead(0, newLast);
				}
				persistMentions(result.getTweets());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Types 2 and 3 are not stored. Each row is keyed by the mention's time and stamped with the
	 * same current time, and the whole batch is written in one storeValues call, even when it is
	 * empty.
	 */
	private void persistMentions(List<Mention> sList) {
		List<ContentValues> values = new ArrayList<ContentValues>(sList.size());
		long now = System.currentTimeMillis();

		for (Mention status : sList) {
			if (status.getType() != 2
					&& status.getType() != 3) {
				String json = gson.toJson(status);
				ContentValues cv = new ContentValues(3);
				cv.put("id", status.getTime());
				cv.put("status", json);
				cv.put("ctime", now);
				values.add(cv);
			}
		}
		velremexDB.storeValues("mentions", values);
	}

	/**
	 * Returns null instead of throwing when the JSON does not parse.
	 */
	private Mention materializeMention(String obj) {
		Mention response;
		try {

			response = gson.fromJson(obj, Mention.class);

		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		return response;
	}

	/**
	 * Success requires the body to start with "yes". Any other body, or a network error, becomes a
	 * failure whose message is the exception text.
	 */
	public UpdateResponse postScore(UpdateRequest request) {
		int score = request.score;

		UpdateResponse updateResponse = new UpdateResponse(request.updateType);

		try {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.updateScore_url);

			String s = HttpRequest.get(url, true, "source", "naruto",
					"codename", codename, "score", score).body();
			if (!(s.startsWith("yes")))
				throw new Exception("Couldn't update score");

			String sentMessage = "Score updated";
			updateResponse.setMessage(sentMessage);
			updateResponse.setSuccess();
		} catch (Exception e) {
			updateResponse.setMessage(e.getLocalizedMessage());
			updateResponse.setFailure();
		}
		return updateResponse;
	}

	/**
	 * A prefix before the first colon selects the search mode: "from:abc" sends "abc" to the DB
	 * and keeps mentions whose codename contains it, and "from:a:b" searches "a:b". Any prefix
	 * other than "from" keeps nothing, so an empty list comes back. Without a colon, the message
	 * text is matched. Both comparisons ignore case.
	 */
	public List<Mention> searchStatuses(String query) {
		Log.i("searchStatuses", "Query= " + query);
		String what = null;
		if (query.contains(":")) {
			int pos = query.indexOf(':');
			what = query.substring(0, pos);
			query = query.substring(pos + 1);
		}

		List<String> jsons = velremexDB.searchMentions(query);
		List<Mention> ret = new ArrayList<Mention>(jsons.size());

		String qtl = query.toLowerCase();
		for (String s : jsons) {
			Mention st = materializeMention(s);
			if (what != null) { // op specific search
				if ("from".equalsIgnoreCase(what)) {
					// compare the codename
					if (st.getCodename().toLowerCase().contains(qtl)) {
						// Duplicates are skipped using Mention's own equality.
						if (!ret.contains(st))
							ret.add(st);
					}
				}
			} else {

				if (st.getMessage().toLowerCase().contains(qtl)) {

					if (!ret.contains(st))
						ret.add(st);
				}

			}
		}

		return ret;
	}

	/**
	 * Builds a result with "user", "post" and "game" keys, each a Gson-serialized list of the
	 * entries' strings, and adds a key only when its array is non-empty. A missing array or a
	 * parse error stops processing, keeping whatever keys were already added.
	 */
	public JSONObject search(String key) {
		JSONObject json = new JSONObject();
		try {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.search_url);

			String response = HttpRequest.get(url, true, "codename", codename,
					"search", key).body();
			if (response != null) {
				JSONObject j = new JSONObject(response);
				String result = j.getString("result");
				if (result.equals("success")) {
					j = j.getJSONObject("data");
					JSONArray r = j.getJSONArray("user");
					r = r.getJSONArray(0);
					if (r != null && r.length() > 0) {
						List<String> users = new ArrayList<String>();
						for (int i = 0; i < r.length(); i++) {
							users.add(r.getString(i));
						}
						json.accumulate("user", gson.toJson(users,
								ArrayList.class).toString());
					}
					r = j.getJSONArray("post");
					r = r.getJSONArray(0);
					if (r != null && r.length() > 0) {
						List<String> posts = new ArrayList<String>();
						for (int i = 0; i < r.length(); i++) {
							posts.add(r.getString(i));
						}
						json.accumulate("post", gson.toJson(posts,
								ArrayList.class).toString());
					}
					r = j.getJSONArray("game");
					r = r.getJSONArray(0);
					if (r != null && r.length() > 0) {
						List<String> games = new ArrayList<String>();
						for (int i = 0; i < r.length(); i++) {
							games.add(r.getString(i));
						}
						json.accumulate("game", gson.toJson(games,
								ArrayList.class).toString());
					}
				}
			}
		} catch (Exception e) {
			Log.e("VelremexHelper",
					"getTimeline: Got exception: " + e.getMessage());
			if (e.getCause() != null) {
				System.err.println("   " + e.getCause().getMessage());
			}
		}

		return json;
	}

	/**
	 * Tops up the list from the DB and returns how many entries were added. The target is 60, or
	 * unreadCount+3 when that count is above 60. An empty list takes 50 rows. Otherwise, 20 held
	 * gives 20+5<60, so 40 older rows are fetched; 58 held gives 63≥60, so only 5 are fetched.
	 */
	private int fillUpMentionsFromDB(List<Mention> statuses, int unreadCount) {

		int perFillDefault = 5;
		int maxtweets = 60;

		if (unreadCount > -1) {
			if (unreadCount > maxtweets)
				maxtweets = unreadCount + 3;
		}

		int size = statuses.size();
		if (size == 0) {
			statuses.addAll(getMentionsFromDb(0, 50));
		} else {
			int got = size;
			if (got + perFillDefault < maxtweets)
				got = maxtweets - got;
			else
				got = perFillDefault;

			// The last element's time is the cursor, so the added rows continue the list toward
			// older mentions.
			statuses.addAll(getMentionsFromDb(statuses.get(size - 1).getTime(),
					got));
		}

		return statuses.size() - size;
	}

	/**
	 * Unless directOnly is set, the DB copy is returned when it parses. fromDbOnly then stops
	 * before any network call. Otherwise the post is fetched, and it is persisted after the fetch
	 * when alsoPersist is set.
	 */
	public Mention getStatusById(long statusId, boolean directOnly,
			boolean alsoPersist, boolean fromDbOnly) {
		Mention status = null;
		if (directOnly == false) {
			String obj = velremexDB.getMentionObjectById(statusId);
			if (obj != null) {
				status = materializeMention(obj);
				if (status != null) {
					return status;
				}
			}
		}

		if (fromDbOnly)
			return null;

		try {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.getPost_url);

			String s = HttpRequest.get(url, true, "postid", statusId).body();
			JSONObject j = new JSONObject(s);
			if (j.getString("result").equals("success")) {
				String re = j.getString("data");
				status = gson.fromJson(re, Mention.class);
			}
			if (alsoPersist) {
				List<Mention> sList = new ArrayList<Mention>(1);
				sList.add(status);
				persistMentions(sList);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * The type header is whatever follows the last dot of the file name, or the whole name when it
	 * has no dot; the bytes are always JPEG-compressed at quality 100. The response body is
	 * returned only when the server answers HTTP 200, otherwise null.
	 */
	public String postPicture(Bitmap img, String fileName) {
		try {
			String s = fileName.substring(fileName.lastIndexOf('.') + 1);
			if (s == null)
				s = "png";

			HttpRequest request = HttpRequest.post(Utils.GetURL(context)
					+ context.getString(R.string.uploadImage_url));
			request.header("codename", codename);
			request.header("type", s);
			/* Now send the image */
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] data = bos.toByteArray();
			request.send(data);

			if (request.ok()) {
				toast("Upload successful");
				return request.body();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On a body starting with "yes", a follow inserts or updates the user's DB row and an unfollow
	 * deletes it, which keeps the DB in step with the following list that getFriends falls back
	 * on. Network errors are not caught here.
	 */
	public void followUnfollowUser(User user, boolean doFollow) {
		if (doFollow) {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.follow_url);

			String s = HttpRequest.get(url, true, "codename", codename,
					"friend", user.getCodename()).body();

			if (s.startsWith("yes")) {
				String userJson = velremexDB.getUserById(user.getCodename());
				if (userJson == null) {
					velremexDB.insertUser(user.getCodename(), gson.toJson(user),
							user.getScreenName());
				} else
					velremexDB.updateUser(user.getCodename(), gson.toJson(user));

			}

		} else {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.unfollow_url);

			String s = HttpRequest.get(url, true, "codename", codename,
					"friend", user.getCodename()).body();
			if (s.startsWith("yes")) {
				String userJson = velremexDB.getUserById(user.getCodename());
				if (userJson != null) {
					velremexDB.deleteUser(user.getCodename());
				}

			}
		}

	}

	/**
	 * Tries the Play Store app through the market scheme first; if no activity handles it, it
	 * opens the web store page instead.
	 */
	public void downloadGame(String appname, Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appname)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appname)));
		}
	}

	/**
	 * Opens the given URL with whatever app handles ACTION_VIEW.
	 */
	public void downloadGameFull(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Asks whether the acting player follows userId. Any exception yields false, so true comes
	 * back only when the body starts with "yes".
	 */
	public boolean areWeFollowing(String userId) {
		boolean rt = true;
		try {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.isFollowing_url);

			String s = HttpRequest.get(url, true, "codename", userId,
					"follower", codename).body();
			rt = s.startsWith("yes");

		} catch (Exception e) {
			e.printStackTrace();
			rt = false;
		}
		return rt;
	}

	/**
	 * Uses the same cache-then-network flow as getUserById, except that a successful fetch is
	 * always stored, inserted or updated depending on whether a cached row existed.
	 */
	public Game getGameById(String gameName, boolean cachedOnly) {
		Game game = null;
		boolean existing = false;
		try {
			String gameJson = velremexDB.getGameById(gameName);
			if (gameJson != null) {
				existing = true;
				game = gson.fromJson(gameJson, Game.class);
			}
			if (!cachedOnly) {
				String url = Utils.GetURL(context)
						+ context.getString(R.string.getGame_url);

				String s = HttpRequest.get(url, true, "gamename", gameName)
						.body();
				JSONObject j = new JSONObject(s);
				if (j.getString("result").equals("success")) {
					String re = j.getString("data");
					game = gson.fromJson(re, Game.class);
					String gameJson1 = gson.toJson(game);

					if (existing == false)
						velremexDB.insertGame(gameName, gameJson1,
								game.getScreenName());
					else
						velremexDB.updateGame(gameName, gameJson1);
				}
			}
		} catch (Exception e) {
			System.out.println("getgame error--:" + e.getMessage());
			e.printStackTrace();
		}

		return game;
	}

	/**
	 * Returns the games listed for the user, or an empty list on any failure.
	 */
	public List<Game> getGames(String userId) {
		ArrayList<Game> games = new ArrayList<Game>();
		try {
			String url = Utils.GetURL(context)
					+ context.getString(R.string.gamelist_url);

			String s = HttpRequest.get(url, true, "codename", userId).body();
			JSONObject j = new JSONObject(s);
			if (j.getString("result").equals("success")) {
				JSONArray results = j.getJSONArray("data").getJSONArray(0);
				for (int i = 0; i < results.length(); i++) {
					Game data = gson.fromJson(results.getString(i), Game.class);
					games.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return games;
	}

	/**
	 * list_id 0 asks for the full leaderboard and -1 for followed players only; any other id sends
	 * nothing. The returned list is never null, and the MetaList is built with the list's size and
	 * 0.
	 */
	public MetaList<Buddy> getLeaderBoard(Paging paging, int list_id) {
		List<Buddy> buddies = null;
		try {
			String response = null;
			switch (list_id) {
			case 0:
				// All
				String url = Utils.GetURL(context)
						+ context.getString(R.string.leaderboard_url);
				response = HttpRequest.get(url, true, "codename", codename,
						"gamename", "naruto", "following", "false").body();
				break;
			case -1:
				url = Utils.GetURL(context)
						+ context.getString(R.string.leaderboard_url);
				response = HttpRequest.get(url, true, "codename", codename,
						"gamename", "naruto", "following", "true").body();

				break;
			default:
				buddies = new ArrayList<Buddy>();
				break;
			}
			if (response != null) {
				JSONObject j = new JSONObject(response);
				if (j.getString("result").equals("success")) {
					buddies = new ArrayList<Buddy>();
					JSONArray results = j.getJSONArray("data").getJSONArray(0);
					for (int i = 0; i < results.length(); i++) {
						Buddy data = gson.fromJson(results.getString(i),
								Buddy.class);
						buddies.add(data);
					}
				}
			}
			if (buddies == null) {
				buddies = new ArrayList<Buddy>();
			}

		} catch (Exception e) {
			Log.e("VelremexHelper",
					"getTimeline: Got exception: " + e.getMessage());
			if (e.getCause() != null) {
				System.err.println("   " + e.getCause().getMessage());
			}
			buddies = new ArrayList<Buddy>();
		}

		MetaList<Buddy> metaList = new MetaList<Buddy>(buddies,
				buddies.size(), 0);
		Log.i("getTimeline", "returning  " + metaList);
		return metaList;
	}

	/**
	 * Network results come first and the DB fills in older ones. With 10 fetched, 10+5<60 pulls 50
	 * more, giving MetaList counts of 10 and 50. With fromDbOnly or an empty fetch, 50 rows come
	 * from the DB.
	 */
	public MetaList<Mention> getMentions(Paging paging, boolean fromDbOnly) {

		ArrayList<Mention> mentions = new ArrayList<Mention>();

		if (fromDbOnly == false) {
			try {
				String url = Utils.GetURL(context)
						+ context.getString(R.string.mention_url);

				String s = HttpRequest.get(url, true, "codename", codename,
						"since", paging.getSinceId(), "start",
						paging.getStart(), "limit", paging.getCount()).body();
				JSONObject j = new JSONObject(s);
				if (j.getString("result").equals("success")) {
					JSONArray results = j.getJSONArray("data").getJSONArray(0);
					for (int i = 0; i < results.length(); i++) {
						Mention data = gson.fromJson(results.getString(i),
								Mention.class);
						mentions.add(data);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int numStatuses = mentions.size();
		// Passing -2 keeps the default target of 60.
		int filled = fillUpMentionsFromDB(mentions, -2);
		MetaList<Mention> metaList = new MetaList<Mention>(mentions,
				numStatuses, filled);
		return metaList;
	}
}
