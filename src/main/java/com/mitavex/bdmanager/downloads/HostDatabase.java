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

	private static SQLiteDatabase myBaase;
	private static OpenHelper mgr;

	// >>>>>>>>>>>>>>>>>> DATABASE

	private static void closeDatabase() {
		try {
			myBaase.close();
		} catch (Throwable err) {}
	}

	private static boolean openDatabase() {
		try {
			// helper-ul se creeaza doar la prima utilizare

			if (mgr == null) {
				// The helper is created once and reused for every later open.
				mgr = new OpenHelper(AppUtil.context);
			}

			myBaase = mgr.getWritableDatabase();
			return true;
		} catch (Throwable err) {}

		return false;
	}

	// >>>>>>>>>>>>>>>>>> INSERTING HOSTS

	private static synchronized void insertAll(ArrayList<HostEntry> victims) {
		// Every operation opens and closes the database. These methods are synchronized on the
		// class, so myBaase is never used by two of them at once.
		if (openDatabase()) {
			ContentValues foo = new ContentValues();

			try {
				myBaase.beginTransaction();

				for (final HostEntry boo : victims) {
					// an entry already removed from the registry is not stored
					if (boo == null || HostRegistry.indexOf(boo) == -1) {
						continue;
					}

					foo.put("line", boo.toLine());

					// id-ul randului inserat
					boo.rowId = myBaase.insert("hosts", null, foo);

					foo.clear();
				}

				myBaase.setTransactionSuccessful();
			} finally {
				try {
					myBaase.endTransaction();
				} catch (Throwable ohShit) {}
			}

			closeDatabase();
		}
	}

	// >>>>>>>>>>>>>>>>>> DELETING HOSTS

	private static synchronized void deleteOne(HostEntry dude) {
		if (openDatabase()) {
			try {
				myBaase.beginTransaction();

				if (dude != null) {
					myBaase.delete("hosts", "_id=?", new String[]{
						String.valueOf(dude.rowId)});
				}

				myBaase.setTransactionSuccessful();
			} finally {
				try {
					myBaase.endTransaction();
				} catch (Throwable ohShit) {}
			}

			closeDatabase();
		}
	}

	// >>>>>>>>>>>>>>>>>> UPDATING HOSTS

	private static synchronized void updateAll() {
		if (openDatabase()) {
			ContentValues bar = new ContentValues();

			try {
				myBaase.beginTransaction();

				// Each row is rewritten by rowId, so an entry with rowId -1 updates nothing.
				for (final HostEntry wall : HostRegistry.copyHosts()) {
					if (wall == null) {
						continue;
					}

					bar.put("line", wall.toLine());
					myBaase.update("hosts", bar, "_id=?", new String[]{
						String.valueOf(wall.rowId)});

					bar.clear();
				}

				myBaase.setTransactionSuccessful();
			} finally {
				try {
					myBaase.endTransaction();
				} catch (Throwable ohShit) {}
			}

			closeDatabase();
		}
	}

	// >>>>>>>>>>>>>>>>>> LOADING HOSTS

	public static synchronized void loadAll() {
		ArrayList<HostEntry> items = new ArrayList<HostEntry>();

		if (openDatabase()) {
			try {
				Cursor bore =
					myBaase.query("hosts", new String[]{"_id", "line"},
						null, null, null, null, "_id");

				// liniile care nu pot fi citite sunt sarite
				for (bore.moveToFirst(); !bore.isAfterLast(); bore.moveToNext()) {
					// A line that fails to parse is skipped and the rest still load.
					try {
						HostEntry park = new HostEntry();
						park.rowId = bore.getLong(0);

						park.parseLine(bore.getString(1));
						items.add(park);
					} catch (Throwable garden) {}
				}

				bore.close();
			} catch (Throwable err) {}

			closeDatabase();
			// Rows come back in _id order, and sorting by score restores the order toLine saved.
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

	public static void insertOne(HostEntry dude) {
		ArrayList<HostEntry> lone = new ArrayList<HostEntry>();

		lone.add(dude);
		insertAsync(lone);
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

	public static void deleteAsync(final HostEntry victim) {
		try {
			new Thread() {
				@Override
				public void run() {
					deleteOne(victim);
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
