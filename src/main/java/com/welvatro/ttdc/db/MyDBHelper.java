/*
 * Keeps a list of searched locations in one SQLite table, in a database opened through the given
 * Activity. initDb must run first, since every other method uses the handle it sets; clear and
 * closeDb close that handle, so initDb is needed again before further use. Rows are added under a
 * fresh random key, can have their time rewritten by key, and are read back newest first.
 */
package com.welvatro.ttdc.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvatro.ttdc.model.MyLocationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyDBHelper {
	/**
	 * Mode flags passed unchanged to openOrCreateDatabase.
	 */
	private int MODE_PRIVATE;
	private static final String DATABASE_NAME="demo.db";
    private static final String TABLE_ID = "uuid_id";  
    private static final String TABLE_LOC_NAME = "location_name";
    private static final String TABLE_LOC_DESC = "location_desc";
    private static final String TABLE_LOC_LONGTITUDE = "location_longtitude";
    private static final String TABLE_LOC_LATITUDE = "location_latitude";
    private static final String TABLE_INSERT_TIME = "location_time";
  
    private static final String TABLE_NAME="recordserch";
	/**
	 * Every column is text, including coordinates and time, so values come back as strings and
	 * sorting by time compares characters.
	 */
	private static final String CREATE_TABLE="CREATE TABLE recordserch (uuid_id text PRIMARY KEY,location_name text,location_desc text,location_longtitude text,location_latitude text,location_time text)";
	
	private SQLiteDatabase mSQLiteDatabase =null;
	Activity context;
	private List<MyLocationModel> listMsg = new ArrayList<MyLocationModel>();
	public MyDBHelper(Activity context,int MODE_PRIVATE) {
		this.context=context;
		this.MODE_PRIVATE=MODE_PRIVATE;
	} 
	public void initDb() {
		mSQLiteDatabase =  context.openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
			try {
				// Throws when the table already exists; the catch only logs, so repeated initDb
				// calls keep the existing rows.
				mSQLiteDatabase.execSQL(CREATE_TABLE);
			} catch (SQLException e) {
				Log.v("msg", "表已存在");
			}
		}
	/**
	 * Sets only the time column of the row whose key equals uuid; an unknown uuid changes no row.
	 */
	public void UpData(String uuid,String time) {
		ContentValues cv = new ContentValues();
		
		cv.put(TABLE_INSERT_TIME,time);
		String [] whereArgs={String.valueOf(uuid)};
		mSQLiteDatabase.update(TABLE_NAME, cv, TABLE_ID+"=?", whereArgs);
	}
	public void AddData(String locationName,String desc,String longtitude,String latitude,String time) {
		ContentValues cv = new ContentValues();
		// A new random key per call, so saving the same place twice yields two rows.
		cv.put(TABLE_ID, UUID.randomUUID().toString());
		cv.put(TABLE_LOC_NAME,locationName);
		cv.put(TABLE_LOC_DESC,desc);
		cv.put(TABLE_LOC_LONGTITUDE,longtitude);
		cv.put(TABLE_LOC_LATITUDE,latitude);
		cv.put(TABLE_INSERT_TIME,time);
		mSQLiteDatabase.insert(TABLE_NAME, null, cv);
	}
	public List<MyLocationModel> dbQuary() {
		listMsg = new ArrayList<MyLocationModel>();
		Cursor cur = mSQLiteDatabase.query(TABLE_NAME, new String[] { 
				TABLE_ID,TABLE_LOC_NAME,TABLE_LOC_DESC,TABLE_LOC_LONGTITUDE,TABLE_LOC_LATITUDE,TABLE_INSERT_TIME },
				null, null, null, null,TABLE_INSERT_TIME+" desc");
		
		while(cur.moveToNext()){
			MyLocationModel locaiton = new MyLocationModel();
			// Column indices follow the projection order given to the query.
			locaiton.setUuid(cur.getString(0));
			locaiton.setLocation_name(cur.getString(1));
			locaiton.setLocation_discrip(cur.getString(2));
			locaiton.setLocation_longtitude(cur.getString(3));
			locaiton.setLocation_latitude(cur.getString(4));
			locaiton.setLocation_time(cur.getString(5));
			listMsg.add(locaiton);
		}
		cur.close();
		// A new list is built on each call, so a list returned earlier is not changed by later
		// queries.
		return listMsg;
	}
	public void clear() {
		// Deletes every row and then closes the database, so initDb must run again before any
		// other call.
		mSQLiteDatabase.execSQL("delete from "+TABLE_NAME);
		mSQLiteDatabase.close();
	}
	public void closeDb() {
		mSQLiteDatabase.close();
	}
}
