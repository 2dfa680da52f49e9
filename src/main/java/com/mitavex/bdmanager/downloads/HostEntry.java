package com.mitavex.bdmanager.downloads;

public final class HostEntry implements Comparable<Object> {

	public volatile long /* id baza de date */rowId = -1;

	public volatile String hostName = "";
	public volatile String folder = "";
	public volatile String category = "";

	public volatile String userAgent = "";

	public volatile int runningLimit = 0;

	public volatile int partCount = 0;

	public volatile int speedLimit = 0;

	// in baza de date valorile boolean sunt salvate ca text
	public volatile boolean waitForWifi = false;

	public volatile boolean secure = false;

	public volatile int connectionMode = 0;

	public volatile int score = 0;

	public volatile String comment = "";
	public volatile String source = "";

	public volatile int port = 0;

	public volatile String treeUri = "";

	// campurile sunt separate prin "<l>"; cele de la al 7-lea incolo sunt
	// optionale
	public synchronized void parseLine(String line) {

		// split takes a regex, but "<l>" has no special characters. A field containing "<l>"
		// shifts every later field. Fewer than six fields throws ArrayIndexOutOfBoundsException,
		// and a non-number in a numeric field throws NumberFormatException.
		String[] components = line.split("<l>");

		hostName = components[0];
		folder = components[1];
		category = components[2];
		userAgent = components[3];

		runningLimit = Integer.parseInt(components[4]);
		partCount = Integer.parseInt(components[5]);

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
			speedLimit = Integer.parseInt(components[10]);
		}
		if (components.length >= 12) {
			treeUri = components[11];
		}
		if (components.length >= 13) {
			connectionMode = Integer.parseInt(components[12]);
		}
		if (components.length >= 14) {
			waitForWifi = Boolean.parseBoolean(components[13]);
		}
		if (components.length >= 15) {
			secure = Boolean.parseBoolean(components[14]);
		}
	}

	public synchronized String toLine() {
		// score is overwritten with the registry position before saving, so sorting loaded entries
		// by score restores the registry order.
		score = HostRegistry.indexOf(this);

		// The field order must match parseLine index by index.
		return (hostName + "<l>"
			+ (folder + "<l>")
			+ (category + "<l>")
			+ (userAgent + "<l>")
			+ runningLimit + "<l>"
			+ partCount + "<l>"
			+ score + "<l>"
			+ comment + "<l>"
			+ source + "<l>"
			+ port + "<l>"
			+ speedLimit + "<l>"
			+ treeUri + "<l>"
			+ connectionMode + "<l>"
			+ waitForWifi + "<l>"
			+ secure);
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
