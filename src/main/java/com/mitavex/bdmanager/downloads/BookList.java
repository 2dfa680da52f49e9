package com.mitavex.bdmanager.downloads;

import com.mitavex.bdmanager.AppUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List 0 holds the bookmarks, list 1 the history. Every change locks on lists and leaves each
 * entry's sortKey equal to its index, so sorting a selection puts it in list order.
 */
public final class BookList
{
	private static final ArrayList<Book>[] lists = new ArrayList[] {new ArrayList<Book>(), new ArrayList<Book>()};

	private static void updatePositions()
	{
		for (ArrayList<Book> books : lists)
		{
			for (int i = 0; i < books.size(); i++)
			{
				books.get(i).sortKey = i;
			}
		}
	}

	public static ArrayList<Book> getList(int n)
	{
		synchronized (lists)
		{
			return (ArrayList<Book>) lists[n].clone();
		}
	}

	public static ArrayList<Book> copyBooks()
	{
		synchronized (lists)
		{
			ArrayList<Book> books = getList(0);
			books.addAll(lists[1]);
			return books;
		}
	}

	public static void add(Book book)
	{
		synchronized (lists)
		{
			lists[book.list].add(0, book);
			updatePositions();
		}
	}

	// Each entry goes at the end of its own list.
	public static void addAll(ArrayList<Book> books)
	{
		synchronized (lists)
		{
			for (Book book : books)
			{
				lists[book.list].add(book);
			}
			updatePositions();
		}
	}

	public static void remove(Book book)
	{
		synchronized (lists)
		{
			lists[book.list].remove(book);
			updatePositions();
		}
	}

	public static void removeSelected(ArrayList<Book> books)
	{
		synchronized (lists)
		{
			for (Book book : books)
			{
				lists[book.list].remove(book);
			}
			updatePositions();
		}
	}

	public static void clear(int n)
	{
		synchronized (lists)
		{
			lists[n].clear();
		}
	}

	public static Book find(int n, String url)
	{
		for (Book book : getList(n))
		{
			if (url.compareTo(book.url) == 0) return book;
		}
		return null;
	}

	public static Book findBook(String title, String url)
	{
		for (Book book : copyBooks())
		{
			if (title.compareTo(book.title) == 0 && url.compareTo(book.url) == 0) return book;
		}
		return null;
	}

	public static Book findByHost(String host)
	{
		for (Book book : copyBooks())
		{
			if (host.compareTo(AppUtil.getHost(book.url)) == 0) return book;
		}
		return null;
	}

	// The hosts of all entries, each once, bookmarks first; the address field offers them.
	public static ArrayList<String> getHosts()
	{
		ArrayList<String> hosts = new ArrayList<String>();
		for (Book book : copyBooks())
		{
			String host = AppUtil.getHost(book.url);
			if (host.length() != 0 && !hosts.contains(host)) hosts.add(host);
		}
		return hosts;
	}

	public static ArrayList<Book> selectAll(int n)
	{
		return getList(n);
	}

	public static ArrayList<Book> invertSelection(int n, ArrayList<Book> selected)
	{
		ArrayList<Book> books = getList(n);
		books.removeAll(selected);
		return books;
	}

	// Adds every entry between the first and the last selected one.
	public static ArrayList<Book> selectInterval(int n, ArrayList<Book> selected)
	{
		if (selected.size() == 0) return selected;
		ArrayList<Book> include = (ArrayList<Book>) selected.clone();
		Collections.sort(include);
		int x = include.get(0).sortKey;
		int y = include.get(include.size() - 1).sortKey;
		for (Book book : getList(n))
		{
			if (book.sortKey > x && book.sortKey < y && !include.contains(book)) include.add(book);
		}
		return include;
	}

	// One step up, swapping only with an unselected neighbour, or, with toEnd, to the top.
	public static void moveSelectedUp(int n, ArrayList<Book> selected, boolean toEnd)
	{
		synchronized (lists)
		{
			ArrayList<Book> books = lists[n];
			ArrayList<Book> marked = (ArrayList<Book>) selected.clone();
			Collections.sort(marked);
			if (toEnd) Collections.reverse(marked);
			for (Book book : marked)
			{
				int x = books.indexOf(book);
				if (x < 1) continue;
				if (toEnd)
				{
					books.remove(x);
					books.add(0, book);
				}
				else if (!marked.contains(books.get(x - 1)))
				{
					books.set(x, books.get(x - 1));
					books.set(x - 1, book);
				}
			}
			updatePositions();
		}
	}

	// One step down, swapping only with an unselected neighbour, or, with toEnd, to the bottom.
	public static void moveSelectedDown(int n, ArrayList<Book> selected, boolean toEnd)
	{
		synchronized (lists)
		{
			ArrayList<Book> books = lists[n];
			ArrayList<Book> marked = (ArrayList<Book>) selected.clone();
			Collections.sort(marked);
			if (!toEnd) Collections.reverse(marked);
			for (Book book : marked)
			{
				int x = books.indexOf(book);
				if (x == -1) continue;
				if (toEnd)
				{
					books.remove(x);
					books.add(book);
				}
				else if (x != books.size() - 1 && !marked.contains(books.get(x + 1)))
				{
					books.set(x, books.get(x + 1));
					books.set(x + 1, book);
				}
			}
			updatePositions();
		}
	}
}
