/*
 * Stores string values by key in a local SQLite table, each row stamped with its creation and
 * access time. The outer class hands each call to an inner helper, which opens the database, runs
 * one statement and closes it again every time. Each construction first deletes rows created
 * before today's local midnight, so an entry lasts at most until the next day.
 */
package cn.velvinor.valrifen_apk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class IydBuffer {
	
	IydDataBaseHelper iydHelper;
	
	private static final int DATABASE_VERSION = 2;

	/**
	 * 数据库名字
	 */
	private static final String DATABASE_NAME = "valrifen";

	
	public IydBuffer(Context context)
	{
		
		// Opening with version 2 makes onUpgrade rebuild the table when an older schema is found
		// on the device.
		iydHelper = new IydDataBaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		iydHelper.clear();
	}
	
	public String getBuffer(String jsonKey)
	{
		return null;
	}
	
	public void putBuffer(String jsonKey,String value)
	{
		iydHelper.putBuffer(jsonKey, value);
	}
	
	private class IydDataBaseHelper extends SQLiteOpenHelper {
		/**
		 * The UNIQUE key lets INSERT OR REPLACE overwrite an existing entry for the same key
		 * instead of adding a duplicate row.
		 */
		private final String DATABASE_CREATE = "CREATE TABLE payment ( _id INTEGER primary KEY autoincrement,key varchar(512) UNIQUE,value Blob,createTime LONG,accessTime LONG);";

		/**
		 * 构造函数
		 * 
		 * @param context
		 */
		public IydDataBaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * 创建表
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * 升级表
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading throws away all stored rows rather than migrating them.
			db.execSQL("DROP TABLE IF EXISTS payment");
			onCreate(db);
		}

		public String getBuffer(String key)
		{
			String json = null;
			SQLiteDatabase sd = this.getWritableDatabase();
			Cursor cursor = sd.query("payment", new String[] { "value" }, "key=?",new String[] { key }, null, null, null);
			if (cursor.moveToFirst()) { 
	
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("value"));
				json = new String(bytes);
				
			}
			cursor.close();
			this.close();
			return json;
		}
		
		public void putBuffer(String key,String value)
		{
			Object[] obj = new Object[] { key, value,
					System.currentTimeMillis(), System.currentTimeMillis() };
			this.getWritableDatabase().execSQL("INSERT OR REPLACE INTO payment(key,value,createTime,accessTime)VALUES(?,?,?,?)",obj);
			this.close();
		}
		
		public void clear()
		{
			Date date = new Date();
			// Cuts the current time down to local midnight, so a row written yesterday at 23:00 is
			// deleted while rows written today stay.
			Date currentTime = new Date(date.getYear(), date.getMonth(), date.getDate());
			Long time = currentTime.getTime();
			Object[] obj = new Object[] { time};
			this.getWritableDatabase().execSQL("DELETE FROM payment WHERE createTime<?",obj);
			this.close();
		}
		
	}

	
}
