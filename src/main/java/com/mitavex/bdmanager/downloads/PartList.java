package com.mitavex.bdmanager.downloads;

import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;

import java.util.ArrayList;

/**
 * The parts (Chunk) of one download. serialize gives "state<i>index<i>start<i>end<i>position" for
 * each part, parts joined by "<t>", the order DownloadItem.parseRecord reads back.
 */
public final class PartList
{
	private final DownloadItem task;
	private final ArrayList<Chunk> parts = new ArrayList<Chunk>();
	// The message of a part that failed, kept so a part finishing later can't replace it.
	private volatile String failure = null;


	public PartList(DownloadItem task)
	{
		this.task = task;
	}


	/**
	 * A part that starts inside another part's range ends that part just before it, so parts split
	 * off with an open end (-1) cut the range of the part before them.
	 */
	public void add(Chunk part)
	{
		synchronized (parts)
		{
			for (Chunk other : parts)
			{
				if (other.start < part.start && (other.end == -1 || other.end >= part.start)) other.end = part.start - 1;
			}
			parts.add(part);
		}
	}


	/**
	 * The range of a dropped part goes back to the part ending just before it; a finished one is
	 * stopped so update() starts it again.
	 */
	public void remove(Chunk part)
	{
		synchronized (parts)
		{
			if (!parts.remove(part)) return;

			for (Chunk other : parts)
			{
				if (other.end == part.start - 1)
				{
					other.end = part.end != -1 ? part.end : task.sizeBytes - 1;
					if (other.state == 2) other.state = 0;
					break;
				}
			}
		}
	}


	public int size()
	{
		synchronized (parts)
		{
			return parts.size();
		}
	}


	public int count()
	{
		return size();
	}


	public void clear()
	{
		synchronized (parts)
		{
			parts.clear();
		}
		failure = null;
	}


	public String serialize()
	{
		StringBuilder builder = new StringBuilder();

		synchronized (parts)
		{
			for (Chunk part : parts)
			{
				if (builder.length() != 0) builder.append("<t>");
				builder.append(part.state).append("<i>").append(part.index).append("<i>").append(part.start).append("<i>").append(part.end).append("<i>").append(part.position);
			}
		}

		return builder.toString();
	}


	private ArrayList<Chunk> copy()
	{
		synchronized (parts)
		{
			return new ArrayList<Chunk>(parts);
		}
	}


	private int running()
	{
		int count = 0;
		for (Chunk part : copy()) if (part.state == 1) count++;
		return count;
	}


	/**
	 * Connection mode 1: while fewer parts run than the part count, the running part with most
	 * bytes left gives its second half to a new part, as long as that half is no smaller than the
	 * smallest part size.
	 */
	public void attach(DownloadThread thread)
	{
		int count = HostRegistry.resolvePartCount(task);
		long minimum = Pref.getMinChunkSizeKb() * 1024L;

		while (task.state == 1 && running() < count)
		{
			Chunk largest = null;
			long left = 0;

			for (Chunk part : copy())
			{
				long bytes = (part.end == -1 ? task.sizeBytes - 1 : part.end) - part.position + 1;
				if (part.state == 1 && bytes > left) { largest = part; left = bytes; }
			}

			if (largest == null || left / 2 < minimum) break;

			Chunk part = new Chunk();
			part.state = 1;
			part.index = size();
			part.start = largest.position + left / 2;
			part.position = part.start;
			part.end = largest.end == -1 ? task.sizeBytes - 1 : largest.end;
			add(part);

			try { new ChunkThread(task, thread, part).start(); }
			catch (Throwable e) { part.state = 0; break; }
		}
	}


	/**
	 * Called by each part's thread as it ends. A failed part fails the download at the next
	 * update(); in connection mode 1 a finished part lets the others be split again. Parts not in
	 * the list (the size probe) are ignored.
	 */
	public void finish(DownloadThread thread, Chunk chunk)
	{
		synchronized (parts)
		{
			if (!parts.contains(chunk)) return;
		}

		if (chunk.state == 4) failure = task.comment;
		else if (chunk.state == 2 && task.state == 1 && HostRegistry.resolveConnectionMode(task) == 1) attach(thread);
	}


	/**
	 * Starts again every part that is neither done nor running; returns how many were started.
	 */
	public int resume(DownloadThread thread)
	{
		int count = 0;
		failure = null;

		for (Chunk part : copy())
		{
			if (part.state == 1 || part.state == 2) continue;

			part.state = 1;
			try { new ChunkThread(task, thread, part).start(); count++; }
			catch (Throwable e) { part.state = 0; }
		}

		return count;
	}


	/**
	 * Called every second while the download runs: a failed part ends it in state 4 with that
	 * part's message; when no part runs any more it ends in state 2 if every part is done, and
	 * parts left stopped are started again.
	 */
	public void update(DownloadThread thread)
	{
		if (task.state != 1) return;

		if (failure != null)
		{
			task.comment = failure;
			task.state = 4;
			return;
		}

		ArrayList<Chunk> list = copy();
		int running = 0, done = 0;

		for (Chunk part : list)
		{
			if (part.state == 1) running++;
			else if (part.state == 2) done++;
		}

		if (running != 0 || list.size() == 0) return;

		if (done == list.size()) task.state = 2;
		else if (resume(thread) == 0) { task.comment = AppUtil.getString(R.string.s063); task.state = 4; }
	}


	/** Stops the running parts; their threads end at their next check. */
	public void stop()
	{
		for (Chunk part : copy())
		{
			if (part.state == 1) part.state = 0;
		}
	}


	/**
	 * A finished part counts its whole range (its position is left on its last byte); the others
	 * count the bytes before their position.
	 */
	public long totalDownloaded()
	{
		long total = 0;

		for (Chunk part : copy())
		{
			if (part.state == 2 && part.end != -1) total += part.end - part.start + 1;
			else if (part.end != -1 && part.position > part.end + 1) total += part.end + 1 - part.start;
			else total += part.position - part.start;
		}

		return total;
	}
}
