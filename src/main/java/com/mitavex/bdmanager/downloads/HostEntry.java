package com.mitavex.bdmanager.downloads;

public final class HostEntry implements Comparable<Object> {

	public volatile long /* id baza de date */rowId = -1;

	public volatile String hostName = "";
	public volatile String ipAddress = "";
	public volatile String category = "";

	public volatile String status = "";

	public volatile int priority = 0;

	public volatile int hits = 0;

	public volatile int sortKey = 0;

	// in baza de date valorile boolean sunt salvate ca text
	public volatile boolean enabled = false;

	public volatile boolean starred = false;

	public volatile int ttl = 0;

	public volatile int score = 0;

	public volatile String comment = "";
	public volatile String source = "";

	public volatile int port = 0;

	public volatile String note = "";

	// campurile sunt separate prin "<l>"; cele de la al 7-lea incolo sunt
	// optionale
	public synchronized void parseLine(String line) {

		// split takes a regex, but "<l>" has no special characters. A field containing "<l>"
		// shifts every later field. Fewer than six fields throws ArrayIndexOutOfBoundsException,
		// and a non-number in a numeric field throws NumberFormatException.
		String[] components = line.split("<l>");

		hostName = components[0];
		ipAddress = components[1];
		category = components[2];
		status = components[3];

		priority = Integer.parseInt(components[4]);
		hits = Integer.parseInt(components[5]);

		if (components.length >= 7) {
			score = Integer.parseInt(components[6]);
		}
		if (components.length >= 8) {
			comment = components[7];
		}
		if (components.length >= 9) {
			source = components[8];
		}
		if (components.length >= 10) {
			port = Integer.parseInt(components[9]);
		}
		if (components.length >= 11) {
			sortKey = Integer.parseInt(components[10]);
		}
		if (components.length >= 12) {
			note = components[11];
		}
		if (components.length >= 13) {
			ttl = Integer.parseInt(components[12]);
		}
		if (components.length >= 14) {
			enabled = Boolean.parseBoolean(components[13]);
		}
		if (components.length >= 15) {
			starred = Boolean.parseBoolean(components[14]);
		}
	}

	public synchronized String toLine() {
		// score is overwritten with the registry position before saving, so sorting loaded entries
		// by score restores the registry order.
		score = HostRegistry.indexOf(this);

		// The field order must match parseLine index by index.
		return (hostName + "<l>"
			+ (ipAddress + "<l>")
			+ (category + "<l>")
			+ (status + "<l>")
			+ priority + "<l>"
			+ hits + "<l>"
			+ score + "<l>"
			+ comment + "<l>"
			+ source + "<l>"
			+ port + "<l>"
			+ sortKey + "<l>"
			+ note + "<l>"
			+ ttl + "<l>"
			+ enabled + "<l>"
			+ starred);
	}

	@Override
	public int compareTo(Object compareAs) {
		return this.score > ((HostEntry) compareAs).score
			? 1
			: this.score < ((HostEntry) compareAs).score
				? -1
				: 0;
	}
}
