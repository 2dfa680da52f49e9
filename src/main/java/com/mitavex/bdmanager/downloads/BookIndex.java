package com.mitavex.bdmanager.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitavex.bdmanager.AppUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps both BookLists, one row per entry: an autoincrement _id plus the toLine line. Every
 * operation opens and closes the database, as LinkDatabase does for the links.
 */
public final class BookIndex
{
	private static BookDbHelper helper;
	private static SQLiteDatabase database;

	private static void closeDatabase()
	{
		try {database.close();} catch (Throwable e) {}
	}

	private static boolean openDatabase()
	{
		try
		{
			if (helper == null)
			{
				helper = new BookDbHelper(AppUtil.context);
			}
			database = helper.getWritableDatabase();
			return true;
		}
		catch (Throwable e) {}

		return false;
	}

	// With replace the table is emptied first and every entry stored anew; otherwise rows already
	// stored while the insert waited (rowId set by save) are not stored again.
	private static synchronized void insertRows(final ArrayList<Book> books, boolean replace)
	{
		if (!openDatabase()) return;

		ContentValues cv = new ContentValues();

		try
		{
			database.beginTransaction();
			if (replace) database.delete("books", null, null);

			for (Book book : books)
			{
				if (book.rowId != -1 && !replace) continue;
				cv.put("line", book.toLine());
				book.rowId = database.insert("books", null, cv);
				cv.clear();
			}

			database.setTransactionSuccessful();
		}
		catch (Throwable e) {}

		try {database.endTransaction();} catch (Throwable e) {}

		closeDatabase();
	}

	public static void insertAsync(final ArrayList<Book> books)
	{
		for (Book book : books)
		{
			book.rowId = -1;
		}
		try
		{
			(new Thread()
			{
				@Override public void run()
				{
					insertRows(books, false);
				}
			}).start();
		}
		catch (Throwable e) {}
	}

	public static synchronized void delete(Book book)
	{
		if (!openDatabase()) return;

		try {database.delete("books", "_id=?", new String[]{String.valueOf(book.rowId)});} catch (Throwable e) {}

		closeDatabase();
	}

	/**
	 * Writes both lists anew, in their order, so moves, edits and removals are all kept.
	 */
	public static synchronized void save()
	{
		insertRows(BookList.copyBooks(), true);
	}

	/**
	 * Called once at the app's start; replaces both lists with the stored entries.
	 */
	public static synchronized void loadAll()
	{
		ArrayList<Book> books = new ArrayList<Book>();

		if (!openDatabase()) return;

		try
		{
			Cursor cursor = database.query("books", new String[]{"_id", "line"}, null, null, null, null, "_id");

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				// A bad row is skipped without stopping the load.
				try
				{
					Book book = new Book();
					book.parseLine(cursor.getString(1));
					book.rowId = cursor.getLong(0);
					books.add(book);
				}
				catch (Throwable e) {}
			}

			cursor.close();
		}
		catch (Throwable e) {}

		closeDatabase();

		Collections.sort(books);
		BookList.clear(0);
		BookList.clear(1);
		BookList.addAll(books);
	}

	private static final class BookDbHelper extends SQLiteOpenHelper
	{
		public BookDbHelper(Context context)
		{
			super(context, "books.sqlite3", null, 1);
		}

		@Override public final void onCreate(SQLiteDatabase database)
		{
			database.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
		}

		@Override public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
		}
	}
}
