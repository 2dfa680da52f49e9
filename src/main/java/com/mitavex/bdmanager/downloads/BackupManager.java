package com.mitavex.bdmanager.downloads;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class that backs up and restores links, hosts, bookmarks and preferences using text, SQLite and serialized files.
 */

public final class BackupManager
{
	/**
	 * Classes that may appear in a serialized map of shared preferences.
	 */
	private static final Set<String> PREFERENCE_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.HashMap",
			"java.util.HashSet",
			"java.lang.Boolean",
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Long",
			"java.lang.Float",
			"java.lang.String"
	));
	/**
	 * Exports the recent list to a text file named after R.string.app_main, one link per line.
	 * Links will be exported according to current settings of {@link Pref#showDone}, {@link Pref#showQueued}, {@link Pref#showFailed}, {@link Pref#showPaused}.
	 * @return Success flag.
	 */
	public static synchronized boolean exportLinksText()
	{
		BufferedWriter bOutput = null;
		FileOutputStream fOutputStream = null;
		try
		{
			final String fileName = AppUtil.getString(R.string.app_main) + ".txt";
			final String filePath = Pref.linksFolder + "/" + fileName;
			// With a tree URI set, the file is found or created in that tree; otherwise a plain
			// path under Pref.linksFolder is used.
			if(Pref.linksTreeUri.length() != 0)
			{
				final DocumentFile dir = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(Pref.linksTreeUri));
				DocumentFile outFile = dir.findFile(fileName);
				if(outFile == null)
				{
					String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
					if(mime == null)
					{
						mime = "*/*";
					}
					outFile = dir.createFile(mime, fileName);
				}
				fOutputStream = new FileOutputStream(AppUtil.context.getContentResolver().openFileDescriptor(outFile.getUri(), "rwt").getFileDescriptor());
			}
			else
			{
				final File outFile = new File(filePath);
				if(outFile.exists())
				{
					outFile.delete();
				}
				fOutputStream = new FileOutputStream(outFile);
			}
			bOutput = new BufferedWriter(new OutputStreamWriter(fOutputStream));
			// Flags are read once, so the whole file follows one setting even if it changes
			// meanwhile.
			final boolean done = Pref.showDone;
			final boolean queued = Pref.showQueued;
			final boolean failed = Pref.showFailed;
			final boolean paused = Pref.showPaused;
			for(final DownloadItem d : ItemList.snapshot())
			{
				// State 0 is exported when showDone is set, 1 with showQueued, 4 with showFailed,
				// 2 with showPaused; scheduled items are never exported.
				final int state = d.state;
				// usual (and a bit tough) filtering routine
				if((done && state == 0 || queued && state == 1 || failed && state == 4 || paused && state == 2) && !d.scheduled)
				{
					// CRLF endings; readLine on import accepts them as well as bare LF.
					bOutput.write(d.url + "\r\n");
				}
			}
			bOutput.flush();
			return true;
		}
		catch(Throwable error)
		{
			return false;
		}
		finally
		{
			// Either stream may still be null if opening failed; that exception is swallowed here
			// too.
			try
			{
				bOutput.close();
			}
			catch(Throwable error)
			{
			}
			try
			{
				fOutputStream.close();
			}
			catch(Throwable error)
			{
			}
		}
	}

	/**
	 * Imports the links text file named after R.string.app_main and adds every link to the given list, prefixing a counter to names that match an existing item.
	 * @param existingItems List of already existing items to check against and add to.
	 * @return The given list with the imported items or 'null' if the file does not exist or any error occurs.
	 */
	public static synchronized ArrayList<DownloadItem> importLinksText(final ArrayList<DownloadItem> existingItems)
	{
		BufferedReader bInput = null;
		FileInputStream fInputStream = null;
		try
		{
			final String fileName = AppUtil.getString(R.string.app_main) + ".txt";
			final String filePath = Pref.linksFolder + "/" + fileName;
			if(Pref.linksTreeUri.length() != 0)
			{
				final DocumentFile dir = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(Pref.linksTreeUri));
				DocumentFile inFile = dir.findFile(fileName);
				if(inFile == null)
				{
					// Falls back to the lower-case file name when the exact one is not found.
					inFile = dir.findFile(fileName.toLowerCase());
				}
				if(inFile == null)
				{
					return null;
				}
				fInputStream = new FileInputStream(AppUtil.context.getContentResolver().openFileDescriptor(inFile.getUri(), "rw").getFileDescriptor());
			}
			else
			{
				final File inFile = new File(filePath);
				if(!inFile.exists())
				{
					return null;
				}
				fInputStream = new FileInputStream(inFile);
			}
			String link;
			String name;
			boolean matches;
			int duplicates = 0;
			bInput = new BufferedReader(new InputStreamReader(fInputStream));
			while((link = bInput.readLine()) != null)
			{
				if(link.length() != 0)
				{
					// A line that throws is skipped and reading continues.
					try
					{
						link = link.trim();
						name = AppUtil.fileNameFromUrl(link);
						// Blank lines and lines whose sanitized name is empty are skipped before
						// the counter moves.
						if(name.length() == 0)
						{
							continue;
						}
						// counter of usable lines, prefixed to clashing names (like 1_name, 2_name etc.)
						duplicates += 1;
						// Example: with an existing item named "x", the lines "y" and "x" give "y"
						// and "2_x", because the counter counts every usable line, not only
						// clashes. Items added earlier in this import count as existing, and a
						// prefixed name is not checked again.
						matches = false;
						// quick check against duplicates is by name and does not take into account full source
						for(final DownloadItem o : existingItems)
						{
							if(name.compareToIgnoreCase(o.fileName) == 0)
							{
								matches = true;
								break;
							}
						}
						if(matches)
						{
							name = duplicates + "_" + name;
						}
						existingItems.add(new DownloadItem().setSource(link, name));
					}
					catch(Throwable error)
					{
					}
				}
			}
			// The given list itself is returned, with the new items appended after the old ones.
			return existingItems;
		}
		catch(Throwable error)
		{
			return null;
		}
		finally
		{
			try
			{
				bInput.close();
			}
			catch(Throwable error)
			{
			}
			try
			{
				fInputStream.close();
			}
			catch(Throwable error)
			{
			}
		}
	}

	/**
	 * Exports all links, hosts and bookmarks to a SQLite DB file named after R.string.app_main.
	 * @return Success flag.
	 */
	public static synchronized boolean exportDatabase()
	{
		SQLiteDatabase db = null;
		boolean result = true;
		final ContentValues cv = new ContentValues();
		try
		{
			// we need a new sqlite db file for links, hosts and books
			final String fileName = AppUtil.getString(R.string.app_main) + ".db";
			String filePath = Pref.dbFolder + "/" + fileName;
			if(Pref.dbTreeUri.length() != 0)
			{
				final DocumentFile dir = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(Pref.dbTreeUri));
				DocumentFile outFile = dir.findFile(fileName);
				if(outFile == null)
				{
					String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
					if(mime == null)
					{
						mime = "*/*";
					}
					outFile = dir.createFile(mime, fileName);
				}
				// SQLiteDatabase opens by file path, so the tree document is mapped to one.
				filePath = AppUtil.uriToPath(outFile.getUri()) + "/" + fileName;
			}
			// Deleted first so the CREATE TABLE statements below do not meet tables from an
			// earlier export.
			new File(filePath).delete();
			db = SQLiteDatabase.openOrCreateDatabase(filePath, null);
			// export links to database file
			cv.clear();
			cv.put("line", "");
			db.execSQL("CREATE TABLE links (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
			// Each table has its own transaction: a failure rolls back only that table and sets
			// result to false, and the remaining tables are still written.
			try
			{
				db.beginTransaction();
				for(final DownloadItem item : ItemList.snapshot())
				{
					cv.clear();
					cv.put("line", item.toRecord());
					db.insert("links", null, cv);
				}
				db.setTransactionSuccessful();
			}
			catch(Throwable error)
			{
				result = false;
			}
			finally
			{
				try
				{
					db.endTransaction();
				}
				catch(Throwable error)
				{
					result = false;
				}
			}
			// export hosts to database file
			cv.clear();
			cv.put("line", "");
			db.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
			try
			{
				db.beginTransaction();
				for(HostEntry host : HostRegistry.copyHosts())
				{
					if(host != null)
					{
						cv.clear();
						cv.put("line", host.toLine());
						db.insert("hosts", null, cv);
					}
				}
				db.setTransactionSuccessful();
			}
			catch(Throwable error)
			{
				result = false;
			}
			finally
			{
				try
				{
					db.endTransaction();
				}
				catch(Throwable error)
				{
					result = false;
				}
			}
			// export books to database file
			cv.clear();
			cv.put("line", "");
			db.execSQL("CREATE TABLE books (_id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL);");
			try
			{
				db.beginTransaction();
				for(Book book : BookList.copyBooks())
				{
					cv.clear();
					cv.put("line", book.toLine());
					db.insert("books", null, cv);
				}
				db.setTransactionSuccessful();
			}
			catch(Throwable error)
			{
				result = false;
			}
			finally
			{
				try
				{
					db.endTransaction();
				}
				catch(Throwable error)
				{
					result = false;
				}
			}
		}
		catch(Throwable error)
		{
			result = false;
		}
		finally
		{
			try
			{
				if(db != null && db.isOpen())
				{
					db.close();
				}
			}
			catch(Throwable error)
			{
				result = false;
			}
		}
		// True only when every table and the close succeeded.
		return result;
	}

	/**
	 * Imports previously exported links, hosts and bookmarks from the SQLite DB file named after R.string.app_main and adds the ones not already present to the lists in memory and their databases.
	 * @return Success flag.
	 */
	public static synchronized boolean importDatabase()
	{
		SQLiteDatabase db = null;
		try
		{
			String fileName = AppUtil.getString(R.string.app_main) + ".db";
			String filePath = Pref.dbFolder + "/" + fileName;
			if(Pref.dbTreeUri.length() != 0)
			{
				final DocumentFile dir = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(Pref.dbTreeUri));
				DocumentFile inFile = dir.findFile(fileName);
				if(inFile == null)
				{
					fileName = fileName.toLowerCase();
					inFile = dir.findFile(fileName);
				}
				if(inFile == null)
				{
					return false;
				}
				// The lower-cased name, if the fallback found it, is carried into the path.
				filePath = AppUtil.uriToPath(inFile.getUri()) + "/" + fileName;
			}
			else if(!new File(filePath).exists())
			{
				return false;
			}
			// Opened read-only; the backup file itself is never changed by an import.
			db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READONLY);
			DownloadItem item;
			// import links from database file adding the ones not already in the current list
			final ArrayList<DownloadItem> importedLinks = new ArrayList<DownloadItem>();
			// Ordered by _id, so rows come back in the order they were exported.
			Cursor linkCursor = db.query("links", new String[] {
					"_id",
					"line"
			}, null, null, null, null, "_id");
			linkCursor.moveToFirst();
			while(!linkCursor.isAfterLast())
			{
				try
				{
					item = new DownloadItem();
					item.rowId = linkCursor.getLong(0);
					// check against the duplicates...
					if(item.parseRecord(linkCursor.getString(1)) && ItemList.findByUrl(item.url) == null && ItemList.findByFileName(item.fileName) == null)
					{
						importedLinks.add(item);
					}
				}
				catch(Throwable error)
				{
				}
				finally
				{
					// Advancing in finally means a row that fails to parse is dropped without
					// stopping the loop.
					linkCursor.moveToNext();
				}
			}
			linkCursor.close();
			// Only non-empty batches are sorted, added to the list in memory and then passed to
			// LinkDatabase.insertAsync.
			if(importedLinks.size() != 0)
			{
				Collections.sort(importedLinks);
				ItemList.addAll(importedLinks);
				LinkDatabase.insertAsync(importedLinks);
				AppUtil.refreshLists();
			}
			// import hosts from database file adding the ones not already registered
			final ArrayList<HostEntry> importedHosts = new ArrayList<HostEntry>();
			HostEntry entry;
			// A missing table makes the query throw, so the method returns false, yet the links
			// already added above stay added.
			Cursor hostCursor = db.query("hosts", new String[] {
					"_id",
					"line"
			}, null, null, null, null, "_id");
			hostCursor.moveToFirst();
			while(!hostCursor.isAfterLast())
			{
				try
				{
					entry = new HostEntry();
					entry.rowId = hostCursor.getLong(0);
					entry.parseLine(hostCursor.getString(1));
					// Hosts are matched by hostName and books by title and url; matching
					// entries are skipped.
					if(HostRegistry.findHost(entry.hostName) == null)
					{
						importedHosts.add(entry);
					}
				}
				catch(Throwable error)
				{
				}
				finally
				{
					hostCursor.moveToNext();
				}
			}
			hostCursor.close();
			if(importedHosts.size() != 0)
			{
				Collections.sort(importedHosts);
				HostRegistry.addAll(importedHosts);
				HostDatabase.insertAsync(importedHosts);
			}
			// import books from database file adding the ones not already in the list
			final ArrayList<Book> importedBooks = new ArrayList<Book>();
			Book book;
			Cursor bookCursor = db.query("books", new String[] {
					"_id",
					"line"
			}, null, null, null, null, "_id");
			bookCursor.moveToFirst();
			while(!bookCursor.isAfterLast())
			{
				try
				{
					book = new Book();
					book.rowId = bookCursor.getLong(0);
					book.parseLine(bookCursor.getString(1));
					if(BookList.findBook(book.title, book.url) == null)
					{
						importedBooks.add(book);
					}
				}
				catch(Throwable error)
				{
				}
				finally
				{
					bookCursor.moveToNext();
				}
			}
			bookCursor.close();
			if(importedBooks.size() != 0)
			{
				Collections.sort(importedBooks);
				BookList.addAll(importedBooks);
				BookIndex.insertAsync(importedBooks);
			}
			return true;
		}
		catch(Throwable error)
		{
			return false;
		}
		finally
		{
			try
			{
				if(db != null && db.isOpen())
				{
					db.close();
				}
			}
			catch(Throwable error)
			{
			}
		}
	}

	/**
	 * <p>Exports the shared (!) preferences of the application as a serialized map into a file named after R.string.app_main.</p>
	 * See AppUtil.getPreferences and android.content.SharedPreferences
	 * @return Success flag.
	 */
	public static synchronized boolean exportPreferences()
	{
		ObjectOutputStream oOutputStream = null;
		FileOutputStream fOutputStream = null;
		try
		{
			final String fileName = AppUtil.getString(R.string.app_main) + ".xml";
			final String filePath = Pref.prefsFolder + "/" + fileName;
			if(Pref.prefsTreeUri.length() != 0)
			{
				final DocumentFile dir = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(Pref.prefsTreeUri));
				DocumentFile outFile = dir.findFile(fileName);
				if(outFile == null)
				{
					String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
					if(mime == null)
					{
						mime = "*/*";
					}
					outFile = dir.createFile(mime, fileName);
				}
				fOutputStream = new FileOutputStream(AppUtil.context.getContentResolver().openFileDescriptor(outFile.getUri(), "rwt").getFileDescriptor());
			}
			else
			{
				final File outFile = new File(filePath);
				if(outFile.exists())
				{
					outFile.delete();
				}
				fOutputStream = new FileOutputStream(outFile);
			}
			oOutputStream = new ObjectOutputStream(fOutputStream);
			// importPreferences reads this map back and accepts only the classes in
			// PREFERENCE_CLASSES.
			oOutputStream.writeObject(AppUtil.getPreferences().getAll());
			oOutputStream.flush();
			return true;
		}
		catch(Throwable error)
		{
			return false;
		}
		finally
		{
			try
			{
				oOutputStream.close();
			}
			catch(Throwable error)
			{
			}
			try
			{
				fOutputStream.close();
			}
			catch(Throwable error)
			{
			}
		}
	}

	/**
	 * Imports saved preferences into {@link AppUtil#getPreferences()}, replacing the current ones.
	 * @return Success flag.
	 */
	public static synchronized boolean importPreferences()
	{
		ObjectInputStream oInputStream = null;
		FileInputStream fInputStream = null;
		try
		{
			final String fileName = AppUtil.getString(R.string.app_main) + ".xml";
			final String filePath = Pref.prefsFolder + "/" + fileName;
			if(Pref.prefsTreeUri.length() != 0)
			{
				final DocumentFile dir = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(Pref.prefsTreeUri));
				DocumentFile inFile = dir.findFile(fileName);
				if(inFile == null)
				{
					inFile = dir.findFile(fileName.toLowerCase());
				}
				if(inFile == null)
				{
					return false;
				}
				fInputStream = new FileInputStream(AppUtil.context.getContentResolver().openFileDescriptor(inFile.getUri(), "rw").getFileDescriptor());
			}
			else
			{
				final File inFile = new File(filePath);
				if(!inFile.exists())
				{
					return false;
				}
				fInputStream = new FileInputStream(inFile);
			}
			oInputStream = new ObjectInputStream(fInputStream)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// Every class in the stream, superclasses included, must be named in
					// PREFERENCE_CLASSES; Number is listed because Integer, Long and Float name it
					// as their superclass. Any other name throws, and the method returns false.
					if(!PREFERENCE_CLASSES.contains(desc.getName()))
					{
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					// Proxy classes are always refused.
					throw new InvalidClassException("proxy");
				}
			};
			// Clearing only stages edits: if reading fails, commit is never reached and the stored
			// preferences are left as they were.
			SharedPreferences.Editor prefsEditor = AppUtil.getPreferencesEditor().clear();
			Map<String, ?> entries = (Map<String, ?>) oInputStream.readObject();
			Object v;
			String k;
			for(Map.Entry<String, ?> entry : entries.entrySet())
			{
				v = entry.getValue();
				k = entry.getKey();
				// Only these five types are written back; a value of any other type, such as a
				// set, is skipped, so its key is absent after the clear.
				if(v instanceof Boolean)
				{
					prefsEditor.putBoolean(k, (Boolean) v);
				}
				else if(v instanceof Float)
				{
					prefsEditor.putFloat(k, (Float) v);
				}
				else if(v instanceof Integer)
				{
					prefsEditor.putInt(k, (Integer) v);
				}
				else if(v instanceof Long)
				{
					prefsEditor.putLong(k, (Long) v);
				}
				else if(v instanceof String)
				{
					prefsEditor.putString(k, ((String) v));
				}
			}
			prefsEditor.commit();
			return true;
		}
		catch(Throwable error)
		{
			return false;
		}
		finally
		{
			try
			{
				oInputStream.close();
			}
			catch(Throwable error)
			{
			}
			try
			{
				fInputStream.close();
			}
			catch(Throwable error)
			{
			}
		}
	}
}
