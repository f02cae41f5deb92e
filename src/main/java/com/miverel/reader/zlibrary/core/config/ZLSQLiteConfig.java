package com.miverel.reader.zlibrary.core.config;

import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class ZLSQLiteConfig extends ZLConfig {
	private final SQLiteDatabase myDatabase;
	private final HashMap<String, String> myCache = new HashMap<String, String>();

	public ZLSQLiteConfig(Context context) {
		myDatabase = context.openOrCreateDatabase("config.db", Context.MODE_PRIVATE, null);
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS config (groupName TEXT NOT NULL, name TEXT NOT NULL, value TEXT, PRIMARY KEY (groupName, name))");
	}

	@Override
	public synchronized String getValue(String group, String name, String defaultValue) {
		final String key = group + '\u0000' + name;
		String value;
		if (myCache.containsKey(key)) {
			value = myCache.get(key);
		} else {
			value = null;
			final Cursor cursor = myDatabase.rawQuery("SELECT value FROM config WHERE groupName = ? AND name = ?", new String[] { group, name });
			try {
				if (cursor.moveToNext()) {
					value = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
			myCache.put(key, value);
		}
		return value != null ? value : defaultValue;
	}

	@Override
	public synchronized void setValue(String group, String name, String value) {
		if (value != null) {
			myDatabase.execSQL("INSERT OR REPLACE INTO config (groupName, name, value) VALUES (?, ?, ?)", new Object[] { group, name, value });
		} else {
			myDatabase.execSQL("DELETE FROM config WHERE groupName = ? AND name = ?", new Object[] { group, name });
		}
		myCache.put(group + '\u0000' + name, value);
	}
}
