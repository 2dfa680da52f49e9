/*
 * Decodes an icon file on a separate thread, stores the bitmap on the book and in Web.iconCache
 * under the host, and flags iconLoading while it works.
 */
package com.mitavex.bdmanager;

import android.graphics.BitmapFactory;

import com.mitavex.bdmanager.downloads.Book;

import java.io.File;

final class ThumbnailLoader extends Thread
{
	private final File file;
	private final String host;
	private final Book book;

	ThumbnailLoader(Book book, File file, String host)
	{
		this.book = book;
		this.file = file;
		this.host = host;
	}

	@Override
	public final void run()
	{
		try
		{
			book.iconLoading = true;
			book.icon = BitmapFactory.decodeFile(file.getAbsolutePath());
			Web.iconCache.put(host, book.icon);
			// Skipped when anything above throws, so iconLoading then stays true.
			book.iconLoading = false;
		}
		catch(Throwable error)
		{
		}
	}

}
