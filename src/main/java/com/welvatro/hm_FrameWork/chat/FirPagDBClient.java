/*
 * Keeps a local chat history in one SQLite database with two tables of identical columns: talk
 * holds every message, and firpag holds one summary row per chat partner (keyed by dxclientid)
 * with the latest message and an unread count stored as text. Callers get the single helper
 * through get, add messages with insertTalk, which writes both tables in one transaction, and read
 * them back with select and selectTalk. Every write method is synchronized on the helper and calls
 * ChatFresh.fresh only after it has changed rows.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 本地聊天记录：会话表 firpag（每个聊天对象一行）和消息表 talk（每条消息一行）。
 * 每次改动后通知 ChatFresh。
 */
public class FirPagDBClient extends SQLiteOpenHelper {
	private static final String DBNAME = "hemachat.db";
	private static final String FIRPAG = "firpag";
	private static final String TALK = "talk";
	/**
	 * In talk the count column is always null; only firpag rows carry an unread count, and it is
	 * stored as text.
	 */
	private static final String COLUMNS = "id integer primary key autoincrement, count text, content text, dxclientid text, "
			+ "dxclientname text, dxclientavatar text, dxpacktype text, time text, issend text, msgid text, "
			+ "loginid text, fromjid text, tojid text";

	private static FirPagDBClient client;
	/**
	 * The application context the client was built for; get compares it by identity to decide
	 * whether to build a new client.
	 */
	private final Context context;

	/**
	 * One client per application (a new Application object, as in each test run, gets its own).
	 */
	public static synchronized FirPagDBClient get(Context context) {
		Context application = context.getApplicationContext();
		if (client == null || client.context != application)
			client = new FirPagDBClient(application);
		return client;
	}

	private FirPagDBClient(Context context) {
		super(context, DBNAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + FIRPAG + " (" + COLUMNS + ")");
		db.execSQL("create table " + TALK + " (" + COLUMNS + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 所有会话，最新的在前
	 */
	public synchronized ArrayList<FirPagCount> select() {
		// time is a text column, so rows sort by string comparison of time, and id desc puts the
		// later-inserted row first when times are equal.
		Cursor cursor = getReadableDatabase().query(FIRPAG, null, null, null,
				null, null, "time desc, id desc");
		return read(cursor);
	}

	/**
	 * 与某人的全部消息，按时间先后
	 */
	public synchronized ArrayList<FirPagCount> selectTalk(String clientId) {
		Cursor cursor = getReadableDatabase().query(TALK, null,
				"dxclientid=?", new String[] { clientId }, null, null, "id");
		return read(cursor);
	}

	/**
	 * 保存一条消息，并把它写进与对方的会话：收到的消息使未读条数加一。
	 * 昵称或头像为空时保留会话中原有的。
	 */
	public synchronized void insertTalk(FirPagCount talk) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = values(talk);
			values.putNull("count");
			db.insert(TALK, null, values);

			// Only issend equal to "1" counts as sent; null or any other value is treated as
			// received and raises the unread count.
			boolean received = !"1".equals(talk.issend);
			Cursor cursor = db.query(FIRPAG, null, "dxclientid=?",
					new String[] { talk.dxclientid }, null, null, null);
			// insertTalk inserts a firpag row only when none exists for the id, so rows holds zero
			// or one entry.
			ArrayList<FirPagCount> rows = read(cursor);
			// A fresh set of values is built because count was nulled for the talk insert above.
			values = values(talk);
			if (rows.isEmpty()) {
				values.put("count", received ? "1" : "0");
				db.insert(FIRPAG, null, values);
			} else {
				FirPagCount row = rows.get(0);
				int count = Integer.parseInt(row.count);
				// Example: a stored count of "2" becomes "3" for a received message and stays "2"
				// for a sent one.
				values.put("count", String.valueOf(received ? count + 1 : count));
				// Only null counts as missing here; without these lines the update would write
				// null over the stored name and avatar.
				if (talk.dxclientname == null)
					values.put("dxclientname", row.dxclientname);
				if (talk.dxclientavatar == null)
					values.put("dxclientavatar", row.dxclientavatar);
				db.update(FIRPAG, values, "dxclientid=?",
						new String[] { talk.dxclientid });
			}
			// The talk insert and the firpag change commit together; if any step throws,
			// endTransaction rolls both back and ChatFresh is not notified.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		ChatFresh.fresh();
	}

	/**
	 * 删除与 count.getdxclientid() 的会话及其消息
	 */
	public synchronized void delete(FirPagCount count) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { count.dxclientid };
		// Rows removed from both tables are counted, so ChatFresh is notified when either table
		// lost a row.
		int rows = db.delete(FIRPAG, "dxclientid=?", args);
		rows += db.delete(TALK, "dxclientid=?", args);
		if (rows > 0)
			ChatFresh.fresh();
	}

	/**
	 * 设置与某人会话的未读条数
	 */
	public synchronized void updateCount0(String clientId, String count) {
		ContentValues values = new ContentValues();
		values.put("count", count);
		int rows = getWritableDatabase().update(FIRPAG, values,
				"dxclientid=? and count<>?", new String[] { clientId, count });
		if (rows > 0)
			ChatFresh.fresh();
	}

	/**
	 * 全部会话设为已读
	 */
	public synchronized void updateCount0() {
		ContentValues values = new ContentValues();
		values.put("count", "0");
		int rows = getWritableDatabase().update(FIRPAG, values, "count<>?",
				new String[] { "0" });
		if (rows > 0)
			ChatFresh.fresh();
	}

	/**
	 * 清空聊天记录
	 */
	public synchronized void clearTalk() {
		SQLiteDatabase db = getWritableDatabase();
		// A where clause of "1" matches every row and makes delete return the number removed,
		// which decides whether to notify.
		int rows = db.delete(FIRPAG, "1", null);
		rows += db.delete(TALK, "1", null);
		if (rows > 0)
			ChatFresh.fresh();
	}

	/**
	 * Copies every column except id and count; callers set count themselves, and the database
	 * assigns id.
	 */
	private ContentValues values(FirPagCount row) {
		ContentValues values = new ContentValues();
		values.put("content", row.content);
		values.put("dxclientid", row.dxclientid);
		values.put("dxclientname", row.dxclientname);
		values.put("dxclientavatar", row.dxclientavatar);
		values.put("dxpacktype", row.dxpacktype);
		values.put("time", row.time);
		values.put("issend", row.issend);
		values.put("msgid", row.msgid);
		values.put("loginid", row.loginid);
		values.put("fromjid", row.fromjid);
		values.put("tojid", row.tojid);
		return values;
	}

	/**
	 * Turns each row into a FirPagCount and always closes the cursor, even when reading throws;
	 * the constructor arguments follow the column order of the schema, starting with id.
	 */
	private ArrayList<FirPagCount> read(Cursor cursor) {
		ArrayList<FirPagCount> rows = new ArrayList<FirPagCount>();
		try {
			while (cursor.moveToNext()) {
				rows.add(new FirPagCount(string(cursor, "id"), string(cursor,
						"count"), string(cursor, "content"), string(cursor,
						"dxclientid"), string(cursor, "dxclientname"), string(
						cursor, "dxclientavatar"),
						string(cursor, "dxpacktype"), string(cursor, "time"),
						string(cursor, "issend"), string(cursor, "msgid"),
						string(cursor, "loginid"), string(cursor, "fromjid"),
						string(cursor, "tojid")));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private String string(Cursor cursor, String column) {
		// Looks columns up by name, so the query's column order does not matter; a missing column
		// throws IllegalArgumentException.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
