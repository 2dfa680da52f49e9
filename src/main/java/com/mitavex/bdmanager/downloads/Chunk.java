package com.mitavex.bdmanager.downloads;

/**
 * One byte range of a download, fetched by one ChunkThread. state: 0 stopped, 1 running,
 * 2 done, 3 could not start the parts it split off, 4 failed, 5 size probe (never in a PartList).
 * end is inclusive and -1 while the range is open; position is the next byte to write.
 */
public final class Chunk
{
	public volatile int state = 0;
	public volatile int index = 0;
	public volatile long start = 0;
	public volatile long end = -1;
	public volatile long position = 0;
	public volatile int bufferSize = 0;
	public volatile long delay = 0;
	public volatile long startTime = 0;
}
