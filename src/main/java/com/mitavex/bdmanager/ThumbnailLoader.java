package com.mitavex.bdmanager;

import android.graphics.BitmapFactory;

import com.mitavex.bdmanager.downloads.Book;

import java.io.File;

/**
 * Decodes and caches a book thumbnail off the UI thread.
 */
final class ThumbnailLoader extends Thread
{
	private final File val$file;
	private final String val$key;
	private final Book val$book;

	ThumbnailLoader(Book book, File file, String key)
	{
		super();
		val$book = book;
		val$file = file;
		val$key = key;
	}

	@Override
	public final void run()
	{
		try
		{
			val$book.loading = true;
			val$book.thumbnail = BitmapFactory.decodeFile(val$file.getAbsolutePath());
			Web.iconCache.put(val$key, val$book.thumbnail);
			// Skipped when anything above throws, so loading then stays true.
			val$book.loading = false;
		}
		catch(Throwable error)
		{
		}
	}

}
