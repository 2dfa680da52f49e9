/*
 * Each host's settings are kept as volatile fields and packed into one "<l>"-separated text line
 * for storage, which parseLine splits back into fields by index. Entries order by position, and
 * toLine sets position from the registry index.
 */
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

	public volatile int position = 0;

	public volatile String user = "";
	public volatile String password = "";

	public volatile int type = 0;

	public volatile String treeUri = "";

	// campurile sunt separate prin "<l>"; cele de la al 7-lea incolo sunt
	// optionale
	public synchronized void parseLine(String line) {

		// A line needs at least six components, or the index reads throw; a non-numeric count also
		// throws. loadAll skips any row that throws.
		String[] components = line.split("<l>");

		hostName = components[0];
		folder = components[1];
		category = components[2];
		userAgent = components[3];

		runningLimit = Integer.parseInt(components[4]);
		partCount = Integer.parseInt(components[5]);

		// Shorter lines leave later fields at their defaults; a six-field line keeps position 0
		// and user "".
		if (components.length >= 7) {
			position = Integer.parseInt(components[6]);
		}
		if (components.length >= 8) {
			user = components[7];
		}
		if (components.length >= 9) {
			password = components[8];
		}
		if (components.length >= 10) {
			type = Integer.parseInt(components[9]);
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
		// position is overwritten with the registry index before saving, so sorting loaded entries
		// by position restores the registry order.
		position = HostRegistry.indexOf(this);

		// The field order must match parseLine's indices 0 to 14, and text fields must not contain
		// "<l>", or later fields shift.
		return (hostName + "<l>"
			+ (folder + "<l>")
			+ (category + "<l>")
			+ (userAgent + "<l>")
			+ runningLimit + "<l>"
			+ partCount + "<l>"
			+ position + "<l>"
			+ user + "<l>"
			+ password + "<l>"
			+ type + "<l>"
			+ speedLimit + "<l>"
			+ treeUri + "<l>"
			+ connectionMode + "<l>"
			+ waitForWifi + "<l>"
			+ secure);
	}

	@Override
	public int compareTo(Object compareAs) {
		// Sorts ascending by position, with equal positions returning 0.
		return this.position > ((HostEntry) compareAs).position
			? 1
			: this.position < ((HostEntry) compareAs).position
				? -1
				: 0;
	}
}
