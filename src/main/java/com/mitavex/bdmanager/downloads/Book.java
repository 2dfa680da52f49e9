package com.mitavex.bdmanager.downloads;

import android.graphics.Bitmap;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * One entry of a BookList (list 0 the bookmarks, list 1 the history) or one open tab in Web,
 * saved as a single text line by toLine and read back by parseLine.
 */
public final class Book implements Comparable<Object>
{
	public volatile long rowId = -1;
	public volatile int list = 0;
	public volatile int sortKey = 0;
	public volatile String url = "";
	public volatile String title = "";
	public volatile WebView webView;
	public volatile Bitmap icon;
	public volatile boolean iconLoading = false;

	public Book()
	{
	}

	/**
	 * Puts the new entry at the top of the list and stores it.
	 */
	public Book(int list, String url, String title)
	{
		this.list = list;
		set(url, title);
		BookList.add(this);
		ArrayList<Book> books = new ArrayList<Book>();
		books.add(this);
		BookIndex.insertAsync(books);
	}

	public Book set(String url, String title)
	{
		this.url = url;
		this.title = title;
		return this;
	}

	// Fields are separated by "<l>": list, sortKey, url, title. The title comes last, so a "<l>"
	// inside it stays part of it.
	public synchronized void parseLine(String line)
	{
		String[] tokens = line.split("<l>", 4);
		list = Integer.parseInt(tokens[0]);
		sortKey = Integer.parseInt(tokens[1]);
		url = tokens[2];
		title = tokens[3];
	}

	public synchronized String toLine()
	{
		return list + "<l>" + sortKey + "<l>" + url + "<l>" + title;
	}

	@Override
	public int compareTo(Object other)
	{
		Book book = (Book) other;
		if (list != book.list) return list > book.list ? 1 : -1;
		return sortKey > book.sortKey ? 1 : sortKey < book.sortKey ? -1 : 0;
	}
}
