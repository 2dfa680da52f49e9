/*
 * Stores each DownloadItem as one text line in a single SQLite table, keyed by an autoincrement
 * _id that is kept in the item's rowId. Every write opens the database, works in one transaction
 * and closes the database again. The private row methods and loadAll are synchronized on the
 * class, so writes from the threads started by the async methods run one at a time. loadAll parses
 * every row, sorts the items by sortKey and replaces ItemList's contents. Errors are swallowed
 * throughout.
 */
package com.mitavex.bdmanager.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitavex.bdmanager.AppUtil;

import java.util.ArrayList;
import java.util.Collections;

public final class LinkDatabase
{
	private static LinkDbHelper helper;
	/**
	 * Shared static handle, reopened by openDatabase and closed after each operation, so it is
	 * touched only under the class lock.
	 */
	private static SQLiteDatabase database;
		
	
	public LinkDatabase() {}
	
	
	
	private static void closeDatabase()
	{
		try {database.close();} catch (Throwable e) {}
	}
	
	
	/**
	 * Creates the helper once and opens a writable database on each call; on failure it returns
	 * false and the caller does nothing.
	 */
	private static boolean openDatabase()
	{
		try
		{
			if (helper == null)
			{
				helper = new LinkDbHelper(AppUtil.context);
			}
			database = helper.getWritableDatabase();
			return true;
		}
		catch (Throwable e) {}
		
		return false;
	}
	
	
	private static synchronized void insertRows(final ArrayList<DownloadItem> records)
	{
		if (!openDatabase()) return;
		
		ContentValues cv = new ContentValues();
		
		try
		{
			// The whole batch runs in one transaction: if any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back every row.
			database.beginTransaction();
			
			for (DownloadItem record: records)
			{
				// An item already removed from the list is not stored.
				if (ItemList.indexOf(record) == -1) continue;
				cv.put("line", record.toRecord());
				// insert returns the new _id, or -1 on error, and that becomes the item's rowId.
				record.rowId = database.insert("links", null, cv);
				cv.clear();
			}

			database.setTransactionSuccessful();
		} 
		catch (Throwable e) {}
		
		try {database.endTransaction();} catch (Throwable e) {}
		
		closeDatabase();
	}
	
	
	private static synchronized void deleteRows(final ArrayList<DownloadItem> records)
	{
		if (!openDatabase()) return;
		
		try
		{
			database.beginTransaction();
			
			for (DownloadItem record: records)
			{
				// Rows are matched by rowId, so an item whose rowId is still -1 matches no row.
				database.delete("links", "_id=?", new String[]{String.valueOf(record.rowId)});
			}

			database.setTransactionSuccessful();
		} 
		catch (Throwable e) {}
		
		try {database.endTransaction();} catch (Throwable e) {}
		
		closeDatabase();
	}
	
	
	private static synchronized void updateRows(final ArrayList<DownloadItem> records)
	{
		if (!openDatabase()) return;
		
		ContentValues cv = new ContentValues();
		
		try
		{
			database.beginTransaction();
			
			for (DownloadItem record: records)
			{
				// The whole line is rewritten from toRecord, which also refreshes the item's
				// sortKey.
				cv.put("line", record.toRecord());
				database.update("links", cv, "_id=?", new String[]{String.valueOf(record.rowId)});
				cv.clear();
			}

			database.setTransactionSuccessful();
		} 
		catch (Throwable e) {}
		
		try {database.endTransaction();} catch (Throwable e) {}
		
		closeDatabase();
	}
	
	
	public static synchronized void loadAll()
	{
		ArrayList<DownloadItem> records = new ArrayList<DownloadItem>();
		
		// If the database cannot be opened, ItemList is left untouched; otherwise it is replaced
		// even when no row parses.
		if (!openDatabase()) return;
		
		try
		{
			Cursor cursor = database.query("links", new String[]{"_id", "line"}, null, null, null, null, "_id");
			
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				try
				{
					DownloadItem record = new DownloadItem();
					record.rowId = cursor.getLong(0);
					// A row that fails to parse or throws is skipped, and the remaining rows still
					// load.
					if (record.parseRecord(cursor.getString(1)))
					{
						records.add(record); 
					}
				}
				catch (Throwable e) {}
			}
			
			cursor.close();
		} 
		catch (Throwable e) {}
		
		closeDatabase();
		
		// Sorting by sortKey restores the list order that toRecord stored.
		Collections.sort(records);
		ItemList.clear();
		ItemList.addAll(records);
	}
	
	
	/**
	 * Each call starts its own thread, and the synchronized insertRows makes those threads write
	 * one after another.
	 */
	public static void insertAsync(final ArrayList<DownloadItem> records)
	{
		try
		{
			(new Thread()
			{
				@Override public void run()
				{
					insertRows(records);
				}
			}).start();
		}
		catch (Throwable e) {}
	}
	
	
	public static void deleteAsync(final ArrayList<DownloadItem> records)
	{
		try
		{
			(new Thread()
			{
				@Override public void run()
				{
					deleteRows(records);
				}
			}).start();
		}
		catch (Throwable e) {}
	}
	
	
	public static void updateIfNotEmpty(final ArrayList<DownloadItem> records)
	{
		if (records.size() == 0) return;
		// Runs on the caller's thread, unlike the async methods.
		updateRows(records);
	}
	
	
	public static void updateAllAsync()
	{
		try
		{
			(new Thread()
			{
				@Override public void run()
				{
					// The snapshot is taken on the background thread when it runs, not when
					// updateAllAsync is called.
					ArrayList records = ItemList.snapshot();
					
					updateRows(records);
				}
			}).start();
		}
		catch (Throwable e) {}
	}
	
	
	
	private static final class LinkDbHelper extends SQLiteOpenHelper
	{
		public LinkDbHelper(Context context)
		{
			super(context, "links.sqlite3", null, 1);
		}
		
		
		@Override public final void onCreate(SQLiteDatabase database)
		{
			// Creates the single table: an autoincrement _id and the record text, which must not
			// be null.
			database.execSQL("CREATE TABLE links (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
		}

		
		@Override public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
			database.execSQL("CREATE TABLE links (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
		}
	}
}
