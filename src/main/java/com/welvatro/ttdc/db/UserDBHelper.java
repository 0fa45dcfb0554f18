/*
 * SQLite store for the logged-in user, used by BasicApplication: insertOrUpdate writes, select
 * reads back and clear deletes. Each method opens the database and calls close() before returning,
 * so no connection stays open between calls.
 */
package com.welvatro.ttdc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvatro.ttdc.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * Keeps the logged-in user across restarts: one table with at most one row holding the user's
 * JSON (User.toJSON()).
 */
public class UserDBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "user.db";
	private static final String TABLE_NAME = "user";

	public UserDBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the user, replacing the one stored before.
	 */
	public void insertOrUpdate(User user) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The fixed key 1 together with replace keeps at most one row, so a second user overwrites
		// the first instead of adding a row.
		cv.put("id", 1);
		cv.put("json", user.toJSON());
		db.replace(TABLE_NAME, null, cv);
		close();
	}

	/**
	 * The stored user, or null when there is none (or its JSON no longer parses).
	 */
	public User select() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.query(TABLE_NAME, new String[] { "json" }, null, null,
				null, null, null);
		// Only the first row is read, and the fixed key means there is never more than one; an
		// empty table gives null.
		String json = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		close();
		if (json == null)
			return null;
		// Parse errors return null instead of throwing, so getUser treats unreadable data the same
		// as no stored user.
		try {
			return new User(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		} catch (DataParseException e) {
			return null;
		}
	}

	/**
	 * 清除数据库的用户信息
	 */
	public void clear() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE_NAME, null, null);
		close();
	}
}
