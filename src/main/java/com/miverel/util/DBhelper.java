/*
 * Creates the sortupdate table when the database is first made at version 5; onUpgrade holds no
 * statements, so opening a database from an older version leaves its tables as they are.
 */
package com.miverel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper{
	public static final int DATABASE_VERSION = 5;
	private final String DATABASE_CREATE5 = 
		"CREATE TABLE sortupdate"
		+" ( id INTEGER primary KEY autoincrement,rssid varchar(30) NOT null,sortid varchar(5) NOT null,title varchar(100) NOT null"
		+");";
	private Context context;
	DBhelper(Context context,String rs_name){
		super(context,rs_name, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE5);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
