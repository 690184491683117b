/*
 * Keeps the game's local state in one SQLite database, reached through a per-application
 * singleton. It holds JSON rows for users, games and mentions, a last-read time per account, a
 * queue of serialized update blobs, and the shinobi roster with locked flags and prices. onCreate
 * builds the six tables and seeds the roster. onUpgrade drops every table and rebuilds, so stored
 * rows and purchases do not survive a version change. Reads go through the first and all helpers,
 * which close their cursors.
 */
package com.velremex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.velremex.naruto.R;
import com.velremex.naruto.games.Shinobi;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store: users (followed players, as JSON), mentions (as JSON, keyed by their time),
 * games (as JSON), the last read mention time per account, the queue of updates made while
 * offline (serialized UpdateRequests) and which shinobi are locked and at what price.
 */
public class VelremexDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "velremex.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_USERS = "users";
	private static final String TABLE_MENTIONS = "mentions";
	private static final String TABLE_GAMES = "games";
	private static final String TABLE_LAST_READ = "last_read";
	private static final String TABLE_UPDATES = "updates";
	private static final String TABLE_SHINOBI = "shinobi";

	private static VelremexDB instance;
	/**
	 * Used by insertShinobi to resolve roster names from string resources, and compared by
	 * getInstance to decide whether the cached helper can be reused.
	 */
	private Context context;

	public VelremexDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One helper per application context.
	 */
	public static synchronized VelremexDB getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The cached helper is reused only while the application context is the very same object;
		// any other application context gets a new helper.
		if (instance == null || instance.context != app)
			instance = new VelremexDB(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USERS
				+ " (id TEXT PRIMARY KEY, json TEXT, screen_name TEXT, last_modified INTEGER)");
		// id is INTEGER PRIMARY KEY, so it is the rowid; storeValues replaces a row with the same
		// id, and the readers sort on it to return newest first.
		db.execSQL("CREATE TABLE " + TABLE_MENTIONS
				+ " (id INTEGER PRIMARY KEY, status TEXT, ctime INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_GAMES
				+ " (id TEXT PRIMARY KEY, json TEXT, screen_name TEXT, last_modified INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_LAST_READ
				+ " (account INTEGER PRIMARY KEY, last_read INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_UPDATES
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content BLOB)");
		// name is UNIQUE and every later shinobi lookup or update matches on it, so a second
		// insert of the same name fails and keeps the first row.
		db.execSQL("CREATE TABLE " + TABLE_SHINOBI
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, locked INTEGER, price INTEGER)");

		// naruto is free; the others are bought with coins
		insertShinobi(db, R.string.naruto, 0);
		insertShinobi(db, R.string.sasuke, 500);
		insertShinobi(db, R.string.sakura, 500);
		insertShinobi(db, R.string.kakashi, 1000);
		insertShinobi(db, R.string.minato, 2000);
		insertShinobi(db, R.string.hashirama, 3000);
		insertShinobi(db, R.string.madara, 4000);
	}

	/**
	 * Stores the resource text, so fetchShinobi and updateShinobi find this row only when
	 * Shinobi.getName returns exactly that text.
	 */
	private void insertShinobi(SQLiteDatabase db, int name, int price) {
		ContentValues cv = new ContentValues(3);
		cv.put("name", context.getString(name));
		// A price of 0 gives an unlocked row, so naruto alone starts playable and every priced
		// shinobi starts locked.
		cv.put("locked", price > 0 ? 1 : 0);
		cv.put("price", price);
		db.insert(TABLE_SHINOBI, null, cv);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : new String[] { TABLE_USERS, TABLE_MENTIONS, TABLE_GAMES,
				TABLE_LAST_READ, TABLE_UPDATES, TABLE_SHINOBI })
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	/**
	 * First column of the first row, or null; closes the cursor.
	 */
	private static String first(Cursor c) {
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * First column of every row; closes the cursor.
	 */
	private static ArrayList<String> all(Cursor c) {
		// The loop starts before the first row, so an empty cursor yields an empty list.
		ArrayList<String> ret = new ArrayList<String>(c.getCount());
		try {
			while (c.moveToNext())
				ret.add(c.getString(0));
		} finally {
			c.close();
		}
		return ret;
	}

	// Shinobi

	/**
	 * Copies locked and price from the table onto the shinobi of the same name.
	 */
	public void fetchShinobi(List<Shinobi> list) {
		SQLiteDatabase db = getReadableDatabase();
		// One query per shinobi; a name with no row leaves that object's locked flag and price as
		// they were.
		for (Shinobi s : list) {
			Cursor c = db.query(TABLE_SHINOBI, new String[] { "locked", "price" },
					"name = ?", new String[] { s.getName() }, null, null, null);
			try {
				if (c.moveToFirst()) {
					s.setLocked(c.getInt(0) != 0);
					s.setPrice(c.getInt(1));
				}
			} finally {
				c.close();
			}
		}
	}

	public void updateShinobi(Shinobi s) {
		ContentValues cv = new ContentValues(2);
		cv.put("locked", s.isLocked() ? 1 : 0);
		cv.put("price", s.getPrice());
		// Matches by name; if no row has that name, nothing is written and nothing reports it.
		getWritableDatabase().update(TABLE_SHINOBI, cv, "name = ?",
				new String[] { s.getName() });
	}

	// Users

	public String getUserById(String id) {
		return first(getReadableDatabase().query(TABLE_USERS, new String[] { "json" },
				"id = ?", new String[] { id }, null, null, null));
	}

	public ArrayList<String> getAllUser() {
		// id is a TEXT column, so the order is textual: "10" sorts before "9".
		return all(getReadableDatabase().query(TABLE_USERS, new String[] { "json" },
				null, null, null, null, "id"));
	}

	public void insertUser(String id, String json, String screenName) {
		insert(TABLE_USERS, id, json, screenName);
	}

	public void updateUser(String id, String json) {
		update(TABLE_USERS, id, json);
	}

	public void deleteUser(String id) {
		getWritableDatabase().delete(TABLE_USERS, "id = ?", new String[] { id });
	}

	// Games

	public String getGameById(String id) {
		return first(getReadableDatabase().query(TABLE_GAMES, new String[] { "json" },
				"id = ?", new String[] { id }, null, null, null));
	}

	public void insertGame(String id, String json, String screenName) {
		insert(TABLE_GAMES, id, json, screenName);
	}

	public void updateGame(String id, String json) {
		update(TABLE_GAMES, id, json);
	}

	// users and games share their columns

	private void insert(String table, String id, String json, String screenName) {
		// Plain insert: an id that is already present breaks the primary key, insert returns -1
		// without throwing, and the old row stays; changes go through update.
		ContentValues cv = new ContentValues(4);
		cv.put("id", id);
		cv.put("json", json);
		cv.put("screen_name", screenName);
		cv.put("last_modified", System.currentTimeMillis());
		getWritableDatabase().insert(table, null, cv);
	}

	private void update(String table, String id, String json) {
		ContentValues cv = new ContentValues(2);
		cv.put("json", json);
		cv.put("last_modified", System.currentTimeMillis());
		// Only json and last_modified change, so screen_name keeps its inserted value; an unknown
		// id matches no row.
		getWritableDatabase().update(table, cv, "id = ?", new String[] { id });
	}

	// Mentions

	/**
	 * Inserts the rows, replacing rows with the same key.
	 */
	public void storeValues(String table, List<ContentValues> values) {
		SQLiteDatabase db = getWritableDatabase();
		// A single transaction covers the whole list; an exception skips setTransactionSuccessful,
		// so endTransaction rolls back every row of the batch.
		db.beginTransaction();
		try {
			for (ContentValues cv : values)
				db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Newest first, at most howMany; with sinceId > 0 only those older than sinceId.
	 */
	public List<String> getMentionsObjsOlderThan(long sinceId, int howMany) {
		String selection = null;
		String[] args = null;
		// A sinceId of 0 or below drops the filter. With sinceId 1500 and howMany 20, the result
		// is the 20 highest ids below 1500, highest first.
		if (sinceId > 0) {
			selection = "id < ?";
			args = new String[] { String.valueOf(sinceId) };
		}
		return all(getReadableDatabase().query(TABLE_MENTIONS, new String[] { "status" },
				selection, args, null, null, "id DESC", String.valueOf(howMany)));
	}

	public String getMentionObjectById(long id) {
		return first(getReadableDatabase().query(TABLE_MENTIONS, new String[] { "status" },
				"id = ?", new String[] { String.valueOf(id) }, null, null, null));
	}

	public ArrayList<String> getAllMentions() {
		return all(getReadableDatabase().query(TABLE_MENTIONS, new String[] { "status" },
				null, null, null, null, "id DESC"));
	}

	/**
	 * Mentions whose stored JSON contains the query (case-insensitive for ASCII).
	 */
	public List<String> searchMentions(String query) {
		return all(getReadableDatabase().query(TABLE_MENTIONS, new String[] { "status" },
				"status LIKE ?", new String[] { "%" + query + "%" }, null, null, "id DESC"));
	}

	// Last read

	/**
	 * The last read time stored for the account, -1 when none.
	 */
	public long getLastRead(int account) {
		String s = first(getReadableDatabase().query(TABLE_LAST_READ,
				new String[] { "last_read" }, "account = ?",
				new String[] { String.valueOf(account) }, null, null, null));
		// first returns the stored INTEGER as decimal text, which is parsed back here; a missing
		// row becomes -1.
		return s == null ? -1 : Long.parseLong(s);
	}

	public void updateOrInsertLastRead(int account, long last) {
		ContentValues cv = new ContentValues(2);
		cv.put("account", account);
		cv.put("last_read", last);
		// account is the primary key, so REPLACE overwrites that account's earlier time instead of
		// adding a row.
		getWritableDatabase().insertWithOnConflict(TABLE_LAST_READ, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Cleanup

	/**
	 * Removes mentions stored and users last written before the given time.
	 */
	public void cleanStatusesAndUsers(long time) {
		SQLiteDatabase db = getWritableDatabase();
		// The same cutoff is compared with ctime for mentions and with last_modified for users;
		// games are left untouched.
		String[] args = new String[] { String.valueOf(time) };
		db.delete(TABLE_MENTIONS, "ctime < ?", args);
		db.delete(TABLE_USERS, "last_modified < ?", args);
	}

	// Update queue

	public void persistUpdate(byte[] content) {
		ContentValues cv = new ContentValues(1);
		cv.put("content", content);
		// _id is AUTOINCREMENT, so queued entries get rising ids, which is the order
		// getUpdatesForAccount sorts on.
		getWritableDatabase().insert(TABLE_UPDATES, null, cv);
	}

	/**
	 * The queued updates, oldest first: row id and serialized UpdateRequest.
	 */
	public List<Pair<Integer, byte[]>> getUpdatesForAccount() {
		List<Pair<Integer, byte[]>> ret = new ArrayList<Pair<Integer, byte[]>>();
		// Reads every row of the queue; the table has no account column to filter on.
		Cursor c = getReadableDatabase().query(TABLE_UPDATES, new String[] { "_id", "content" },
				null, null, null, null, "_id");
		try {
			while (c.moveToNext())
				ret.add(new Pair<Integer, byte[]>(c.getInt(0), c.getBlob(1)));
		} finally {
			c.close();
		}
		return ret;
	}

	public void removeUpdate(int id) {
		getWritableDatabase().delete(TABLE_UPDATES, "_id = ?",
				new String[] { String.valueOf(id) });
	}
}
