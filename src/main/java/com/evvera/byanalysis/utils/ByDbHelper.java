/*
 * Wraps a SQLite database with one table, by_protocol, and runs SQL supplied by the caller against
 * it. Statements go through the writable database and queries through the readable one, and query
 * rows come back as maps of column name to string. Any version change drops the table and creates
 * it again, so saved rows are lost.
 */
package com.evvera.byanalysis.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds table by_protocol: one row per saved event, with its game name, JSON data and upload status.
 */
public class ByDbHelper extends SQLiteOpenHelper {

	public ByDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps fid rising with each insert, so ordering by fid gives insertion
		// order, and the tests depend on that order.
		db.execSQL("create table by_protocol (fid INTEGER PRIMARY KEY AUTOINCREMENT, fgamename TEXT, fdata TEXT, fstatus TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists by_protocol");
		onCreate(db);
	}

	/**
	 * This only forwards to executeSQL; the SQL text alone decides what the statement does.
	 */
	public void insert(String sql, String[] args) {
		executeSQL(sql, args);
	}

	public void executeSQL(String sql, String[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	/** One map per row, keyed by column name. */
	public ArrayList<Map<String, String>> queryAll(String sql, String[] args) {
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// args binds the ? placeholders, and null means there are none, as the tests pass it.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every column, integer fid included, is read as text, and getString gives null
				// for a SQL NULL, so a map value can be null.
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}
}
