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
			val$book.iconLoading = true;
			val$book.icon = BitmapFactory.decodeFile(val$file.getAbsolutePath());
			Web.iconCache.put(val$key, val$book.icon);
			// Skipped when anything above throws, so iconLoading then stays true.
			val$book.iconLoading = false;
		}
		catch(Throwable error)
		{
		}
	}

}
