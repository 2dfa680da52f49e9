/*
 * Holds one download's settings and progress in public volatile fields, and turns them to and from
 * a single text record for the LinkDatabase table. It also drives the item's lifecycle. The
 * two-argument constructor adds the item to ItemList and queues an insert of its record.
 * startDownload checks the global and per-host running counts before it spawns a DownloadThread,
 * and discard and remove take the item back out of the list. Most methods synchronize on the item,
 * and several call transitionState before they check workState.
 */
package com.mitavex.bdmanager.downloads;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import com.mitavex.bdmanager.ANote;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Back;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Orders items by sortKey through compareTo, which is how loadAll restores the saved list order.
 */
public final class DownloadItem implements Comparable<Object>
{
	public volatile String url;
	public volatile String fileName;
	public volatile String path = "";
	public volatile String comment = "";
	/**
	 * Values 1 and 3 count as running and 0 and 4 as stopped, per isRunning and isStopped; a
	 * record loaded in a running state comes back as 0.
	 */
	public volatile int state = 0;
	public volatile int category = -1;
	/**
	 * Primary key of this item's row in the links table; it is -1 until insertRows stores the row,
	 * and updateRows and deleteRows find the row by it.
	 */
	public volatile long rowId = -1;
	public volatile long downloaded = 0;
	public volatile long sizeBytes = 0;
	public volatile long speed = 0;
	public volatile long timeElapsed = 0;
	public volatile long bytesAtPause = 0;
	public volatile long existingBytes = 0;
	public volatile long lastRetryBytes = 0;
	public volatile long timeLeft = 0;
	public volatile int cannotResume = 0;
	/**
	 * Set to the item's ItemList position each time toRecord runs, so loadAll can sort the items
	 * back into that order.
	 */
	public volatile int sortKey = 0;
	public volatile int sendReferer = 0;
	public volatile int noRange = 0;
	public volatile String pageUrl = "";
	public volatile String cookie = "";
	public volatile boolean webPage = false;
	public volatile boolean probing = false;
	/**
	 * Must be 0 for startDownload and openFile to go ahead; computeHash keeps reading only while
	 * it is 1.
	 */
	public volatile int workState = 0;
	public volatile int networkMode = 0;
	/**
	 * Bytes fed to the digest so far by computeHash, reset to 0 at the start of each call.
	 */
	public volatile long hashedBytes = 0;
	public volatile String folderPerCategory = "";
	public volatile String userAgent = "";
	public volatile int runningLimit = 0;
	public volatile int partCount = 0;
	public volatile int speedLimit = 0;
	public volatile String suggestedName = "";
	public volatile String currentUrl = "";
	public volatile int retryStep = 0;
	public volatile int retryWait = 0;
	public volatile long reserved = 0;
	public volatile long createdTime = 0;
	public volatile long startedTime = 0;
	public volatile long finishedTime = 0;
	/**
	 * When non-empty, getFilePath and deleteFile work through this tree URI instead of path.
	 */
	public volatile String treeUri = "";
	public volatile boolean ownOptions = false;
	public volatile boolean openWhenDone = false;
	public volatile boolean removeWhenDone = false;
	public volatile boolean clearFlagC = false;
	public volatile boolean pauseOffWifi = false;
	public volatile boolean notifyWhenDone = false;
	public volatile boolean retryFailed = false;
	public volatile boolean ownHostOptions = false;
	public volatile boolean waitForWifi = false;
	public volatile boolean secure = false;
	public volatile int connectionMode = 0;
	public volatile String authorization = "";
	public volatile String referer = "";
	public volatile String headerNames = "";
	public volatile String headerValues = "";
	public volatile String expectedMd5 = "";
	public volatile String expectedSha1 = "";
	public volatile boolean ownExtraOptions = false;
	public volatile boolean clearFlagB = false;
	public volatile boolean clearFlagA = false;
	public volatile boolean multiThread = false;
	public volatile boolean checkHash = false;
	public volatile boolean checkSize = false;
	public volatile boolean overwrite = false;
	public volatile boolean showProgress = false;
	public volatile String headers = "";
	public volatile String auth = "";
	public volatile int fileCheck = 0;
	public volatile boolean enabled = true;
	public volatile boolean pausedOnMobile = false;
	public volatile boolean pausedOnNoWifi = false;
	public volatile boolean pausedOnLowBattery = false;
	public volatile boolean scheduled = false;
	/**
	 * Parts of the transfer: parseRecord fills it, toRecord writes it out through serialize, and
	 * resetProgress clears it.
	 */
	public PartList chunks = null;
	public Chunk activePart = null;
	public DownloadItem parentItem = null;
	public NotificationCompat.Builder notificationBuilder = null;
	public PendingIntent contentIntent = null;
	public PendingIntent deleteIntent = null;
	/**
	 * Taken from the shared AppUtil.notificationCounter after incrementing it, so each constructed
	 * item gets the next number; cancelNotification cancels by it.
	 */
	public volatile int notificationId;
	
    
	/**
	 * Builds an empty item for loading from a stored record. Unlike the two-argument constructor
	 * it neither joins ItemList nor inserts a row, which leaves loadAll free to add the parsed
	 * items itself.
	 */
	public DownloadItem()
    {
        AppUtil.notificationCounter++;
        this.notificationId = AppUtil.notificationCounter;
        this.chunks = new PartList(this);
    }
    
    
	/**
	 * Creates and registers a new download. The item joins ItemList before insertAsync runs, which
	 * matters because insertRows skips any item whose list index is -1. The row is written on a
	 * background thread, so rowId is still -1 right after construction.
	 */
	public DownloadItem(String url, String fileName)
	{
        Back.idleCounter = 0;
		this.setUrlAndFile(url, fileName);
		this.createdTime = System.currentTimeMillis();
        AppUtil.notificationCounter++;
        this.notificationId = AppUtil.notificationCounter;
		this.chunks = new PartList(this);
		ItemList.add(this);
		ArrayList<DownloadItem> records = new ArrayList<DownloadItem>();
		records.add(this);
		LinkDatabase.insertAsync(records);
	}
	
	
	/**
	 * Unlike setUrlAndFile, this also derives category from the file name and restamps
	 * createdTime; neither the list nor the database is touched.
	 */
	public synchronized DownloadItem setSource(String url, String fileName)
	{
		this.setUrlAndFile(url, fileName);
		this.category = AppUtil.categoryOf(fileName);
		this.createdTime = System.currentTimeMillis();
		return this;
	}
	
	
	public synchronized DownloadItem setUrlAndFile(String url, String fileName)
	{
		this.url = url;
		this.fileName = fileName;
		return this;
	}
	
	
	// Fields are separated by "<l>", parts by "<t>" and part values by "<i>"
	public synchronized boolean parseRecord(String record)
	{
		// String.split drops trailing empty strings, so a record that ends in empty fields yields
		// fewer tokens, and the length checks below keep those fields at their defaults.
		String[] tokens = record.split("<l>");
		
		// Rejects a record with no file-name field or an empty URL, and loadAll then skips it.
		// Fields 2 to 8 are read without a length check, so a shorter record throws, which loadAll
		// catches per row.
		if (tokens.length <= 1 || tokens[0].length() == 0)
		{
			return false;
		}
		
		this.setUrlAndFile(tokens[0], tokens[1]);
		this.path = tokens[2];
		this.state = Integer.parseInt(tokens[3]);
		this.downloaded = Long.parseLong(tokens[4]);
		this.sizeBytes = Long.parseLong(tokens[5]);
		this.speed = Long.parseLong(tokens[6]);
		this.timeElapsed = Long.parseLong(tokens[7]);
		this.bytesAtPause = Long.parseLong(tokens[8]);
		
		// The item comes back stopped, so it has to be started again through startDownload.
		if (isRunning())
		{
			this.state = 0;
		}
		
		// Field 9 holds the parts, split on <t>, and each part holds five <i> values in order:
		// state, index, start, end and position.
		if (tokens.length >= 10 && tokens[9].length() != 0)
		{
			String[] chunk_tokens = tokens[9].split("<t>");
			
			for (String token: chunk_tokens)
			{
				String[] part_tokens = token.split("<i>");
				
				Chunk part = new Chunk();
				part.state = Integer.parseInt(part_tokens[0]);
				part.index = Integer.parseInt(part_tokens[1]);
				part.start = Long.parseLong(part_tokens[2]);
				part.end = Long.parseLong(part_tokens[3]);
				part.position = Long.parseLong(part_tokens[4]);
				
				// A part saved in state 1 is reset to 0, like the item-level reset above.
				if (part.state == 1) part.state = 0;
				
				this.chunks.add(part);
			}
		}
		
		// Fields from 10 on are optional: each is read only if the record is long enough to hold
		// it.
		if (tokens.length >= 11) this.folderPerCategory = tokens[10];
		if (tokens.length >= 12) this.userAgent = tokens[11];
		if (tokens.length >= 13) this.runningLimit = Integer.parseInt(tokens[12]);
		if (tokens.length >= 14) this.partCount = Integer.parseInt(tokens[13]);
		if (tokens.length >= 15) this.sortKey = Integer.parseInt(tokens[14]);
		if (tokens.length >= 16) this.comment = tokens[15];
		if (tokens.length >= 17) this.cannotResume = Integer.parseInt(tokens[16]);
		if (tokens.length >= 18) this.sendReferer = Integer.parseInt(tokens[17]);
		if (tokens.length >= 19) this.pageUrl = tokens[18];
		if (tokens.length >= 20) this.noRange = Integer.parseInt(tokens[19]);
		if (tokens.length >= 21) this.cookie = tokens[20];
		if (tokens.length >= 22) this.speedLimit = Integer.parseInt(tokens[21]);
		if (tokens.length >= 23) this.treeUri = tokens[22];
		if (tokens.length >= 24) this.createdTime = Long.parseLong(tokens[23]);
		if (tokens.length >= 25) this.startedTime = Long.parseLong(tokens[24]);
		if (tokens.length >= 26) this.finishedTime = Long.parseLong(tokens[25]);
		
		// No time stored: date the item 32 days back
		if (getLastTime() == 0) this.createdTime = System.currentTimeMillis() - 2764800000L;
		
		// Category is read after the time fallback. A stored -1, or an item that still holds its
		// default -1, falls back to AppUtil.categoryOf on the file name.
		if (tokens.length >= 27) this.category = Integer.parseInt(tokens[26]);
		if (this.category == -1) this.category = AppUtil.categoryOf(this.fileName);
		
		// Boolean.parseBoolean is true only for "true", ignoring case, so an empty or other field
		// reads as false.
		if (tokens.length >= 28) this.ownOptions = Boolean.parseBoolean(tokens[27]);
		if (tokens.length >= 29) this.openWhenDone = Boolean.parseBoolean(tokens[28]);
		if (tokens.length >= 30) this.removeWhenDone = Boolean.parseBoolean(tokens[29]);
		if (tokens.length >= 31) this.clearFlagC = Boolean.parseBoolean(tokens[30]);
		if (tokens.length >= 32) this.pauseOffWifi = Boolean.parseBoolean(tokens[31]);
		if (tokens.length >= 33) this.notifyWhenDone = Boolean.parseBoolean(tokens[32]);
		if (tokens.length >= 34) this.retryFailed = Boolean.parseBoolean(tokens[33]);
		if (tokens.length >= 35) this.authorization = tokens[34];
		if (tokens.length >= 36) this.referer = tokens[35];
		if (tokens.length >= 37) this.ownHostOptions = Boolean.parseBoolean(tokens[36]);
		if (tokens.length >= 38) this.connectionMode = Integer.parseInt(tokens[37]);
		if (tokens.length >= 39) this.waitForWifi = Boolean.parseBoolean(tokens[38]);
		if (tokens.length >= 40) this.secure = Boolean.parseBoolean(tokens[39]);
		if (tokens.length >= 41) this.headerNames = tokens[40];
		if (tokens.length >= 42) this.headerValues = tokens[41];
		if (tokens.length >= 43) this.expectedMd5 = tokens[42];
		if (tokens.length >= 44) this.expectedSha1 = tokens[43];
		if (tokens.length >= 45) this.ownExtraOptions = Boolean.parseBoolean(tokens[44]);
		if (tokens.length >= 46) this.headers = tokens[45];
		if (tokens.length >= 47) this.auth = tokens[46];
		if (tokens.length >= 48) this.clearFlagB = Boolean.parseBoolean(tokens[47]);
		if (tokens.length >= 49) this.clearFlagA = Boolean.parseBoolean(tokens[48]);
		if (tokens.length >= 50) this.multiThread = Boolean.parseBoolean(tokens[49]);
		if (tokens.length >= 51) this.checkHash = Boolean.parseBoolean(tokens[50]);
		if (tokens.length >= 52) this.checkSize = Boolean.parseBoolean(tokens[51]);
		if (tokens.length >= 53) this.overwrite = Boolean.parseBoolean(tokens[52]);
		if (tokens.length >= 54) this.showProgress = Boolean.parseBoolean(tokens[53]);
		if (tokens.length >= 55) this.scheduled = Boolean.parseBoolean(tokens[54]);
		
		return true;
	}
	
	
	/**
	 * Writes the fields in the same order parseRecord reads them, joined by <l>, with the parts at
	 * position 9; the two methods must change together. Values must not contain the <l>, <t> or
	 * <i> separators, or parseRecord would misalign the later fields.
	 */
	public synchronized String toRecord()
	{
		// sortKey is refreshed to the current list position on every save, so the stored order
		// follows ItemList.
		this.sortKey = ItemList.indexOf(this);
		
		return url + "<l>" + fileName + "<l>" + path + "<l>" + state + "<l>" + downloaded + "<l>" + 
			sizeBytes + "<l>" + speed + "<l>" + timeElapsed + "<l>" + bytesAtPause + "<l>" + 
			chunks.serialize() + "<l>" + folderPerCategory + "<l>" + userAgent + "<l>" + runningLimit + "<l>" + partCount + "<l>" + 
			sortKey + "<l>" + comment + "<l>" + cannotResume + "<l>" + sendReferer + "<l>" + pageUrl + "<l>" + 
			noRange + "<l>" + cookie + "<l>" + speedLimit + "<l>" + treeUri + "<l>" + createdTime + "<l>" + 
			startedTime + "<l>" + finishedTime + "<l>" + category + "<l>" + ownOptions + "<l>" + openWhenDone + "<l>" + 
			removeWhenDone + "<l>" + clearFlagC + "<l>" + pauseOffWifi + "<l>" + notifyWhenDone + "<l>" + retryFailed + "<l>" + 
			authorization + "<l>" + referer + "<l>" + ownHostOptions + "<l>" + connectionMode + "<l>" + waitForWifi + "<l>" + 
			secure + "<l>" + headerNames + "<l>" + headerValues + "<l>" + expectedMd5 + "<l>" + expectedSha1 + "<l>" + 
			ownExtraOptions + "<l>" + headers + "<l>" + auth + "<l>" + clearFlagB + "<l>" + clearFlagA + "<l>" + 
			multiThread + "<l>" + checkHash + "<l>" + checkSize + "<l>" + overwrite + "<l>" + showProgress + "<l>" + 
			scheduled;
	}
	
	
	@Override
	public int compareTo(Object other)
	{
		return this.sortKey > ((DownloadItem)other).sortKey ? 1 : 
			   this.sortKey < ((DownloadItem)other).sortKey ? -1 : 0;
	}
	
	
	/**
	 * Returns true only when a new DownloadThread was started. It clears the three paused flags
	 * whatever the outcome, and it sets state 3 without starting when a running limit is reached.
	 */
	public synchronized boolean startDownload()
	{
		transitionState();
		this.pausedOnLowBattery = false;
		this.pausedOnNoWifi = false;
		this.pausedOnMobile = false;
		
		// State 3 is not rejected here, so an item left in state 3 by an earlier full limit is
		// tried again.
		if (this.state == 1 || this.workState != 0)
		{
			return false;
		}
		
		// When ItemList.countType(1) has reached Pref.maxDownloads(), for example 3 of 3, the item
		// goes to state 3 instead of starting.
		if (ItemList.countType(1) >= Pref.maxDownloads())
		{
			this.state = 3;
			return false;
		}
		// The per-host limit comes from HostRegistry.resolveRunningLimit.
		if (ItemList.countByHost(AppUtil.getDomain(this.url)) >= HostRegistry.resolveRunningLimit(this))
		{
			this.state = 3;
			return false;
		}
		
		try
		{
			// State is set to 1 before the thread starts, so the new thread sees it. Any throw,
			// including one from Back.start, puts it back to 0.
			this.state = 1;
			if (!Back.running) Back.start();
			(new DownloadThread(this)).start();
			return true;
		}
		catch (Throwable e)
		{
			this.state = 0;
			return false;
		}
	}
	
	
	/**
	 * Only changes state fields, and returns true when the item was in state 1 or 3. The active
	 * part's state is set to 0 even when the item was not running.
	 */
	public synchronized boolean stop()
	{
		if (this.activePart != null)
		{
			this.activePart.state = 0;
		}
		
		if (isRunning())
		{
			this.state = 0;
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Moves workState from 6 to 8 and reports whether it did; any other value is left as it is.
	 */
	private synchronized boolean transitionState()
	{
		if (this.workState == 6)
		{
			this.workState = 8;
			return true;
		}
		
		return false;
	}

	
	public synchronized void openFile()
	{
		transitionState();
		
		if (this.workState != 0)
		{
			return;
		}
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The extension is the text after the last dot. With no dot, lastIndexOf gives -1 and
			// the whole name is used, so "readme" looks up "readme".
			String extension = this.fileName.substring(this.fileName.lastIndexOf(".") + 1);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// An unknown extension falls back to the wildcard type, so the system can offer any
			// app.
			if (type == null) type = "*/*";
			// The file is passed as a FileProvider content URI under this authority, and the
			// read-grant flag below lets the receiving app open it.
			intent.setDataAndType(FileProvider.getUriForFile(AppUtil.context, "com.mitavex.bdmanager.files", new File(getFilePath())), type);
			// A new task is needed to start an activity from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			AppUtil.context.startActivity(intent);
		}
		catch (Throwable e)
		{
			// Any failure, such as no app to handle the intent or a path outside the provider's
			// roots, shows a message instead.
			AppUtil.showMessage(R.string.s066);
		}
	}
	
	
	/**
	 * Saves the item's row when a transfer ends, on the caller's thread.
	 */
	public void afterDownload()
	{
		ArrayList<DownloadItem> records = new ArrayList<DownloadItem>();
		records.add(this);
		LinkDatabase.updateIfNotEmpty(records);
	}
	
	
	public synchronized void showNotification()
	{
		// Looks the notification up by the item's ItemList position, not by notificationId.
		ANote.show(ItemList.indexOf(this));
	}
	
	
	/**
	 * Zeroes the progress and drops all parts, then restarts; startDownload can still refuse and
	 * leave the cleared item unstarted.
	 */
	public synchronized void resetProgress()
	{
		this.downloaded = 0;
		this.sizeBytes = 0;
		this.speed = 0;
		this.timeElapsed = 0;
		this.bytesAtPause = 0;
		this.chunks.clear();
		startDownload();
	}
	
	
	public synchronized boolean isReadyToStart()
	{
		return !isRunning() && this.workState == 0;
	}
	
	
	public synchronized boolean isRunning()
	{
		return this.state == 1 || this.state == 3;
	}
	
	
	/**
	 * States other than 0, 1, 3 and 4 count as neither running nor stopped.
	 */
	public synchronized boolean isStopped()
	{
		return this.state == 0 || this.state == 4;
	}
	
	
	/**
	 * Digests the file at getFilePath with the named algorithm, such as "MD5", in 8 KB blocks and
	 * returns lowercase hex. It returns an empty string on any error or if workState leaves 1, so
	 * another thread can cancel it by changing workState.
	 */
	public String computeHash(String algorithm)
	{
		FileInputStream stream = null;
		
		try
		{
			stream = new FileInputStream(getFilePath());
			
			MessageDigest mdig = MessageDigest.getInstance(algorithm);
			
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			this.hashedBytes = 0;
			
			do
			{
				// read returns -1 at end of file, which ends the loop.
				if ((bytesRead = stream.read(buffer, 0, buffer.length)) > 0)
				{
					mdig.update(buffer, 0, bytesRead);
					this.hashedBytes += bytesRead;
				}
			}
			while (bytesRead > 0 && this.workState == 1);
			
			byte[] digest = mdig.digest();
			stream.close();
			
			// A cancel seen after the last block still throws the digest away.
			if (this.workState != 1) return "";
			
			StringBuilder builder = new StringBuilder();
			
			for (int i = 0; i < digest.length; i++)
			{
				// Masking with 0xff widens the byte without sign extension, so byte -1 gives "ff".
				// Single-digit results get a leading 0, so a 16-byte MD5 gives 32 characters.
				String tmp = Integer.toHexString(0xff & digest[i]);
				
				if (tmp.length() == 1)
				{
					builder.append('0');
				}
				
				builder.append(tmp);
			}
			
			return builder.toString();
		}
		catch (Throwable e)
		{
			if (stream != null)
			{
				try {stream.close();} catch (Throwable e2) {}
			}
		}
		
		return "";
	}
	
	
	public synchronized String getFilePath()
	{
		// With a tree URI set, the path is the tree's resolved folder plus fileName; otherwise
		// path is taken as the full file path.
		return this.treeUri.length() != 0 ? AppUtil.pathFromTreeUri(Uri.parse(this.treeUri)) + "/" + this.fileName : this.path;
	}
	
	
	public synchronized boolean isOverSizeLimit()
	{
		// The limit is in megabytes, so 50 gives 52,428,800 bytes, and the 1024L literals keep the
		// product in long arithmetic.
		return this.sizeBytes > Pref.sizeLimitMb * 1024L * 1024L;
	}
	
	
	public synchronized long getLastTime()
	{
		// Returns the most recent known time: the finish time, else the start time, else the
		// creation time; it is 0 only if all three are 0.
		long time = this.finishedTime;
		if (time == 0) time = this.startedTime;
		if (time == 0) time = this.createdTime;
		return time;
	}
	
	
	public synchronized int updateNetworkMode()
	{
		// The first match wins. A Wi-Fi requirement while off Wi-Fi gives 3, an unmet network
		// restriction gives 4, an oversize item off Wi-Fi gives 3, no connection gives 2, and
		// anything else gives 0. A sizeLimitMb of 0 turns the size check off.
		if (HostRegistry.resolveWaitForWifi(this) && !AppUtil.isWifi())
		{
			this.networkMode = 3;
		}
		else if (Pref.networkRestriction != 0 && !AppUtil.isNetworkAllowed())
		{
			this.networkMode = 4;
		}
		else if (Pref.sizeLimitMb != 0 && isOverSizeLimit() && !AppUtil.isWifi())
		{
			this.networkMode = 3;
		}
		else if (!AppUtil.isConnected())
		{
			this.networkMode = 2;
		}
		else
		{
			this.networkMode = 0;
		}
		
		return this.networkMode;
	}
	
	
	public synchronized void cancelNotification()
	{
		try
		{
			AppUtil.initNotifications();
			AppUtil.notificationManager.cancel(this.notificationId);
		}
		catch (Throwable e)
		{
		}
		
		// Any error while setting up or cancelling is ignored, and the builder is cleared either
		// way.
		this.notificationBuilder = null;
	}
	
	
	/**
	 * Takes the item out of memory: it stops the item, cancels its notification, releases it and
	 * drops it from ItemList, but leaves the database row in place.
	 */
	public synchronized void discard()
	{
		transitionState();
		stop();
		cancelNotification();
		AppUtil.releaseItem(this);
		ItemList.remove(this);
	}
	
	
	public synchronized void remove()
	{
		// discard runs first, so the item is already out of ItemList when the delete thread
		// starts.
		discard();
		ArrayList<DownloadItem> records = new ArrayList<DownloadItem>();
		records.add(this);
		LinkDatabase.deleteAsync(records);
	}
	
	
	/**
	 * The tree branch ignores any failure, including a missing file, and does not call
	 * AppUtil.onFileDeleted; the path branch calls it only when the delete succeeded.
	 */
	public synchronized void deleteFile()
	{
		if (this.treeUri.length() != 0)
		{
			try
			{
				DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(this.treeUri)).findFile(this.fileName).delete();
			}
			catch (Throwable e) {}
		}
		else if (this.path.length() != 0)
		{
			if (new File(this.path).delete())
			{
				AppUtil.onFileDeleted(this, false);
			}
		}
	}
	
	
}
