package com.mitavex.bdmanager.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitavex.bdmanager.AppUtil;

import java.util.ArrayList;
import java.util.Collections;

public final class HostDatabase {

	// hosts.sqlite3
	//
	// _id integer primary key autoincrement
	// line text not null

	private static SQLiteDatabase database;
	private static OpenHelper helper;

	// >>>>>>>>>>>>>>>>>> DATABASE

	private static void closeDatabase() {
		try {
			database.close();
		} catch (Throwable err) {}
	}

	private static boolean openDatabase() {
		try {
			// helper-ul se creeaza doar la prima utilizare

			if (helper == null) {
				// The helper is created once and reused for every later open.
				helper = new OpenHelper(AppUtil.context);
			}

			database = helper.getWritableDatabase();
			return true;
		} catch (Throwable err) {}

		return false;
	}

	// >>>>>>>>>>>>>>>>>> INSERTING HOSTS

	private static synchronized void insertAll(ArrayList<HostEntry> entries) {
		// Every operation opens and closes the database. These methods are synchronized on the
		// class, so database is never used by two of them at once.
		if (openDatabase()) {
			ContentValues cv = new ContentValues();

			try {
				database.beginTransaction();

				for (final HostEntry entry : entries) {
					// an entry already removed from the registry is not stored
					if (entry == null || HostRegistry.indexOf(entry) == -1) {
						continue;
					}

					cv.put("line", entry.toLine());

					// id-ul randului inserat
					entry.rowId = database.insert("hosts", null, cv);

					cv.clear();
				}

				database.setTransactionSuccessful();
			} finally {
				try {
					database.endTransaction();
				} catch (Throwable err) {}
			}

			closeDatabase();
		}
	}

	// >>>>>>>>>>>>>>>>>> DELETING HOSTS

	private static synchronized void deleteOne(HostEntry entry) {
		if (openDatabase()) {
			try {
				database.beginTransaction();

				if (entry != null) {
					database.delete("hosts", "_id=?", new String[]{
						String.valueOf(entry.rowId)});
				}

				database.setTransactionSuccessful();
			} finally {
				try {
					database.endTransaction();
				} catch (Throwable err) {}
			}

			closeDatabase();
		}
	}

	// >>>>>>>>>>>>>>>>>> UPDATING HOSTS

	private static synchronized void updateAll() {
		if (openDatabase()) {
			ContentValues cv = new ContentValues();

			try {
				database.beginTransaction();

				// Each row is rewritten by rowId, so an entry with rowId -1 updates nothing.
				for (final HostEntry entry : HostRegistry.copyHosts()) {
					if (entry == null) {
						continue;
					}

					cv.put("line", entry.toLine());
					database.update("hosts", cv, "_id=?", new String[]{
						String.valueOf(entry.rowId)});

					cv.clear();
				}

				database.setTransactionSuccessful();
			} finally {
				try {
					database.endTransaction();
				} catch (Throwable err) {}
			}

			closeDatabase();
		}
	}

	// >>>>>>>>>>>>>>>>>> LOADING HOSTS

	public static synchronized void loadAll() {
		ArrayList<HostEntry> items = new ArrayList<HostEntry>();

		if (openDatabase()) {
			try {
				Cursor cursor =
					database.query("hosts", new String[]{"_id", "line"},
						null, null, null, null, "_id");

				// liniile care nu pot fi citite sunt sarite
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					// A line that fails to parse is skipped and the rest still load.
					try {
						HostEntry entry = new HostEntry();
						entry.rowId = cursor.getLong(0);

						entry.parseLine(cursor.getString(1));
						items.add(entry);
					} catch (Throwable err) {}
				}

				cursor.close();
			} catch (Throwable err) {}

			closeDatabase();
			// Rows come back in _id order, and sorting by position restores the order toLine saved.
			// The registry is replaced only when the database opened.
			Collections.sort(items);

			HostRegistry.clear();
			HostRegistry.addAll(items);
		}
	}

	// >>>>>>>>>>>>>>>>>> OPEN HELPER

	private static final class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context) {
			super(context, "hosts.sqlite3", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
		}
	}

	//
	// API
	//

	public static void insertOne(HostEntry entry) {
		ArrayList<HostEntry> entries = new ArrayList<HostEntry>();

		entries.add(entry);
		insertAsync(entries);
	}

	public static void insertAsync(final ArrayList<HostEntry> items) {
		try {
			// Each call starts its own thread, so writes may run in any order, though never at the
			// same time. If the thread cannot start, the write is dropped.
			new Thread() {
				@Override
				public void run() {
					insertAll(items);
				}
			}.start();
		} catch (Throwable err) {}
	}

	public static void deleteAsync(final HostEntry entry) {
		try {
			new Thread() {
				@Override
				public void run() {
					deleteOne(entry);
				}
			}.start();
		} catch (Throwable err) {}
	}

	public static void updateAllAsync() {
		try {
			new Thread() {
				@Override
				public void run() {
					updateAll();
				}
			}.start();
		} catch (Throwable err) {}
	}
}
