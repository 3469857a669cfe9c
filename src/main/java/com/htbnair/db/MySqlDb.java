/*
 * Stores usage data in the SQLite file htbnair.db: a text counter per name in count, and one row
 * per tag in content, read back in insertion order. openSql must run before any read or write,
 * since they all use the handle it sets, and closeSql ends the session. Counts are TEXT, so
 * callers convert them.
 */
package com.htbnair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上的使用记录: count表存启动次数(UseNum), content表存每次按键的标记(a1..a4)
 */
public class MySqlDb {

	private SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public MySqlDb(Context context) {
		helper = new SQLiteOpenHelper(context, "htbnair.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE count (name TEXT PRIMARY KEY, num TEXT)");
				db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT)");
				// Seeds UseNum with "0"; update only changes existing rows, so without this row
				// the launch count could never be stored.
				db.execSQL("INSERT INTO count (name, num) VALUES (?, ?)", new Object[] { "UseNum", "0" });
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void openSql() {
		db = helper.getWritableDatabase();
	}

	public void closeSql() {
		helper.close();
	}

	public String getCount(String name) {
		Cursor cursor = db.rawQuery("SELECT num FROM count WHERE name = ?", new String[] { name });
		// null when no row has that name.
		String num = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return num;
	}

	public void update(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("num", value);
		db.update("count", values, "name = ?", new String[] { name });
	}

	public void addContent(String tag) {
		ContentValues values = new ContentValues();
		values.put("tag", tag);
		db.insert("content", null, values);
	}

	public List<String> getContents() {
		List<String> tags = new ArrayList<String>();
		// _id is AUTOINCREMENT, so ordering by it returns tags oldest first.
		Cursor cursor = db.rawQuery("SELECT tag FROM content ORDER BY _id", null);
		while (cursor.moveToNext()) {
			tags.add(cursor.getString(0));
		}
		cursor.close();
		return tags;
	}
}
