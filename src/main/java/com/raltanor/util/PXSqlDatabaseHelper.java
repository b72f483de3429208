/*
 * Opens the SQLite database named at construction as version 1 and returns full-table cursors;
 * onCreate and onUpgrade do nothing, so queryTable finds only tables already in that file.
 */
package com.raltanor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库存取工具。
 * 
 */
public class PXSqlDatabaseHelper extends SQLiteOpenHelper {

	private String dbName;
	private Context ctx;
	private static String TAG = "数据库助手";
	private SQLiteDatabase sqlDatabase;

	
	public PXSqlDatabaseHelper(String name, Context context) {
		super(context, name, null, 1);
		this.dbName = name;
		this.ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor queryTable(String table) {
		
		SQLiteDatabase sql = this.getWritableDatabase();
		
		// Returns all columns and all rows in no set order; the caller closes the cursor.
		return sql.query(table, null, null, null, null, null, null);
	}
}
