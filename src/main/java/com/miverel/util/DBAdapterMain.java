/*
 * Shared access point to the "sunbook" SQLite database: getDatebase returns one shared instance,
 * open obtains a writable handle from the helper, and rawQuery and updataQuery run SQL on it. open
 * must be called first, since sd stays null until then.
 */
package com.miverel.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapterMain {
	private static Context context;
	private SQLiteDatabase sd;
	private static DatabaseHelper DBHelper = null;
	private static DBAdapterMain dm = null;
	public static final String SQL_DEL_UPDATE = "DELETE FROM sortupdate WHERE sortid=?";
	public static final String SQL_INSERT_UPDATE = "INSERT INTO sortupdate (rssid,sortid,title) VALUES(?,?,?) ";
	public static final String SQL_SELECT_UPDATE = "SELECT * FROM sortupdate WHERE sortid=? "
			+ " or  sortid=? or  sortid=?";

	/**
	 * Rebuilds the instance and helper when either the instance or the static context is null; the
	 * constructor sets context before the helper is made, so the helper receives ctx.
	 */
	static public DBAdapterMain getDatebase(Context ctx) {
		if (dm == null || context == null) {
			dm = new DBAdapterMain(ctx);
			DBHelper = new DatabaseHelper(context, "sunbook");
		}
		return dm;
	}

	private DBAdapterMain(Context ctx) {
		context = ctx;
	}

	public DBAdapterMain open() {
		sd = DBHelper.getWritableDatabase();
		return this;
	}

	public void update() {
		DBHelper.onUpgrade(sd, DBhelper.DATABASE_VERSION, DBhelper.DATABASE_VERSION);
	}

	public void close() {
		DBHelper.close();
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return sd.rawQuery(sql, selectionArgs);
	}

	public void updataQuery(String sql, String[] selectionArgs) {
		sd.execSQL(sql, selectionArgs);
	}

	private static class DatabaseHelper extends DBhelper {
		DatabaseHelper(Context context, String rs_name) {
			super(context, rs_name);
		}
	}
}
