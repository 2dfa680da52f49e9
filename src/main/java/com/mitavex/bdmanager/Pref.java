/*
 * Pref keeps every setting in static fields that other classes read directly or through the
 * getters. reload() fills those fields from shared preferences through b/i/s, and each of those
 * also records the key's default in defaults. The settings screen built in onCreate depends on
 * that record: it picks each row's kind from the default's type and writes the default for keys
 * not yet stored, so reload must have run first. Leaving the screen reloads the fields and tells
 * ItemList about the running limit. The backup rows go through runBackup.
 */
package com.mitavex.bdmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.webkit.MimeTypeMap;

import com.mitavex.bdmanager.downloads.BackupManager;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;
import com.mitavex.bdmanager.downloads.LinkDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The settings: static values loaded from the default shared preferences by init()/reload(), and
 * the screen that edits them, one plain preference per key, with the six backup actions.
 */
public class Pref extends PreferenceActivity
{
	// browser
	public static boolean findVideos, loadImages, javaScript, saveHistory, desktopMode, openTabs;
	public static boolean alwaysDrawer, swapFooter;
	/**
	 * screenWidth is not a stored setting: reload takes it from the display width and keeps it at
	 * least 1, so it is never 0.
	 */
	public static int theme, textStyle, progressColor, listBackground, screenWidth;
	// download list
	public static boolean singleFilter, useMainSlot, showDone, showQueued, showFailed, showPaused;
	public static int newItemsPosition;
	// downloading
	public static boolean folderPerCategory, checkHtml, renameByHeader, preallocate, smoothSpeed;
	public static boolean pauseOnMobile, pauseOnNoWifi, pauseOnLowBattery;
	public static int sizeLimitMb, networkRestriction, wifiDelay, batteryDelay;
	public static int successDelay, successLimit, failDelay, failLimit;
	public static String defaultPath = "", basePath = "", userAgent = "", referer = "";
	// options a download or host may hold as its own
	public static boolean openWhenDone, removeWhenDone, clearFlagC, pauseOffWifi, notifyWhenDone, retryFailed, waitForWifi, secure;
	public static boolean clearFlagB, clearFlagA, multiThread, checkHash, checkSize, overwrite, showProgress;
	// notifications
	public static boolean notificationsEnabled, quietWhenHidden, quietWhenIdle;
	public static boolean showPercent, showSizeDone, showSizeTotal, showSpeed, showTimeElapsed, showTimeLeft;
	// backups
	public static String linksFolder = "", linksTreeUri = "", dbFolder = "", dbTreeUri = "", prefsFolder = "", prefsTreeUri = "";

	/** Content type to file extension, as the platform knows it. */
	public static final HashMap<String, String> mimeExtensions = new HashMap<String, String>()
	{
		// get is the only method overridden, so the map itself stays empty; each lookup goes
		// straight to MimeTypeMap, which gives null for a type it doesn't know, and a key that is
		// not a String throws ClassCastException.
		@Override
		public String get(Object key)
		{
			return MimeTypeMap.getSingleton().getExtensionFromMimeType((String) key);
		}
	};

	/**
	 * These have no public field; the getters below are the only way to read them.
	 */
	private static int maxActive, timeout, parts, speedLimit, connectionMode, maxAttempts, minChunkKb, agentChoice, agentIndex;
	private static String directoryRoot = "";
	/**
	 * prefs is null until reload runs, so b, i, s and the screen's loop all need reload to have
	 * run first.
	 */
	private static SharedPreferences prefs;
	// each key's default, as reload() reads it; the screen stores it for keys not yet set
	private static final HashMap<String, Object> defaults = new HashMap<String, Object>();

	/**
	 * b, i and s record the default before reading, so defaults ends up holding the default of
	 * every key reload reads; a later call for the same key overwrites the earlier default.
	 */
	private static boolean b(String key, boolean value)
	{
		defaults.put(key, value);
		return prefs.getBoolean(key, value);
	}

	private static int i(String key, int value)
	{
		defaults.put(key, value);
		return prefs.getInt(key, value);
	}

	private static String s(String key, String value)
	{
		defaults.put(key, value);
		return prefs.getString(key, value);
	}

	/**
	 * Main.start calls this once per process; Pref.onCreate calls it each time the screen opens,
	 * which also refills defaults.
	 */
	public static void init()
	{
		reload();
	}

	public static void reload()
	{
		prefs = AppUtil.getPreferences();
		Context context = AppUtil.context;
		// getExternalFilesDir gives null when shared storage is not available, so the app's
		// internal files folder is used instead; its path becomes the default of the three backup
		// folders.
		File files = context.getExternalFilesDir(null);
		if (files == null) files = context.getFilesDir();
		String backups = files.getPath();

		findVideos = b("BROW_FIND_2", false);
		loadImages = b("BROW_IMAG", true);
		javaScript = b("BROW_JAVA", true);
		saveHistory = b("BROW_HIST", true);
		desktopMode = b("BROW_DESK", false);
		openTabs = b("BROW_TABS", false);
		alwaysDrawer = b("BROW_DRAW", false);
		swapFooter = b("BROW_SWAP", false);
		theme = i("MAIN_THEM", 0);
		textStyle = i("MAIN_TEXT", 0);
		progressColor = i("BROW_PROG", 0xff2196f3);
		listBackground = i("LIST_BACK", 0);
		screenWidth = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);

		singleFilter = b("LIST_SING", false);
		useMainSlot = b("LIST_SLOT", true);
		newItemsPosition = i("LIST_NEWP", 0);
		showDone = b("LINK_DONE", true);
		showQueued = b("LINK_QUEU", true);
		showFailed = b("LINK_FAIL", true);
		showPaused = b("LINK_PAUS", true);

		maxActive = i("DOWN_MAXA", 3);
		timeout = i("DOWN_TIME", 30);
		// A stored 0 or negative count is read as 1, which keeps getPartCount from returning 0.
		parts = Math.max(1, i("DOWN_PART", 4));
		speedLimit = i("DOWN_SPED", 961);
		connectionMode = i("DOWN_MODE", 0);
		maxAttempts = i("DOWN_ATTE", 10);
		minChunkKb = i("DOWN_CHNK", 512);
		agentChoice = i("DOWN_SERV", 0);
		agentIndex = i("DOWN_AGNT", 0);
		folderPerCategory = b("DOWN_AUTO", false);
		checkHtml = b("DOWN_HTML", true);
		renameByHeader = b("DOWN_MIME", true);
		preallocate = b("DOWN_PREA", false);
		smoothSpeed = b("DOWN_SMTH", true);
		pauseOnMobile = b("DOWN_MOBI", false);
		pauseOnNoWifi = b("DOWN_WIFI", false);
		pauseOnLowBattery = b("DOWN_BATT", false);
		sizeLimitMb = i("DOWN_SIZE", 0);
		networkRestriction = i("DOWN_NETW", 0);
		wifiDelay = i("DOWN_WDEL", 0);
		batteryDelay = i("DOWN_BDEL", 0);
		successDelay = i("DOWN_SDEL", 0);
		successLimit = i("DOWN_SLIM", 0);
		failDelay = i("DOWN_FDEL", 0);
		failLimit = i("DOWN_FLIM", 0);
		defaultPath = s("DOWN_PATH", "");
		basePath = s("DOWN_BASE", "");
		directoryRoot = s("DOWN_ROOT", "");
		userAgent = s("DOWN_HEAD", "");
		referer = s("DOWN_REFR", "");

		openWhenDone = b("OPTS_OPEN", false);
		removeWhenDone = b("OPTS_DISC", false);
		clearFlagC = b("OPTS_FLGC", false);
		pauseOffWifi = b("OPTS_MOBI", false);
		notifyWhenDone = b("OPTS_NOTE", true);
		retryFailed = b("OPTS_RETR", false);
		waitForWifi = b("OPTS_WIFI", false);
		secure = b("OPTS_SECU", false);
		clearFlagB = b("OPTS_FLGB", false);
		clearFlagA = b("OPTS_FLGA", false);
		multiThread = b("OPTS_MULT", false);
		checkHash = b("OPTS_HASH", false);
		checkSize = b("OPTS_SIZE", false);
		overwrite = b("OPTS_OVER", false);
		showProgress = b("OPTS_PROG", false);

		notificationsEnabled = b("NOTE_FLAG", true);
		// read by Back itself
		defaults.put("SERV_FLAG", true);
		quietWhenHidden = b("NOTE_HIDE", false);
		quietWhenIdle = b("NOTE_IDLE", false);
		showPercent = b("NOTE_PERC", true);
		showSizeDone = b("NOTE_DONE", true);
		showSizeTotal = b("NOTE_SIZE", true);
		showSpeed = b("NOTE_SPED", true);
		showTimeElapsed = b("NOTE_ELAP", false);
		showTimeLeft = b("NOTE_LEFT", true);

		linksFolder = s("BACK_LINK", backups);
		linksTreeUri = s("BACK_LURI", "");
		dbFolder = s("BACK_BASE", backups);
		dbTreeUri = s("BACK_BURI", "");
		prefsFolder = s("BACK_PREF", backups);
		prefsTreeUri = s("BACK_PURI", "");
	}

	/** The running limit: how many downloads may be in state 1 at once. */
	public static int maxActiveDownloads()
	{
		return maxActive;
	}

	/**
	 * Another name for maxActiveDownloads; both return the value reload read from DOWN_MAXA.
	 */
	public static int maxDownloads()
	{
		return maxActiveDownloads();
	}

	/** Seconds before a connection gives up; also the running limit per host. */
	public static int getTimeout()
	{
		return timeout;
	}

	/** The part count a download is split into; never 0. */
	public static int getPartCount()
	{
		return parts;
	}

	/** The speed setting; 961 means unthrottled. */
	public static int getSpeedLimit()
	{
		return speedLimit;
	}

	/** The connection mode: 1 attaches parts to one stream; 0 does not. */
	public static int getConnectionMode()
	{
		return connectionMode;
	}

	public static int getMaxAttempts()
	{
		return maxAttempts;
	}

	public static int getMinChunkSizeKb()
	{
		return minChunkKb;
	}

	public static int getAgentChoice()
	{
		return agentChoice;
	}

	public static int getAgentIndex()
	{
		return agentIndex;
	}

	public static String getDirectoryRoot()
	{
		return directoryRoot;
	}

	/** Makes the chosen user agent the one downloads send. */
	public static void applyAgent()
	{
		String[] agents = AppUtil.getUserAgents();
		// An index outside the list leaves userAgent and DOWN_HEAD unchanged. Writing DOWN_HEAD
		// means the next reload reads the same agent back instead of the older stored one.
		if (agentIndex >= 0 && agentIndex < agents.length)
		{
			userAgent = agents[agentIndex];
			AppUtil.editPreferences().putString("DOWN_HEAD", userAgent).commit();
		}
	}

	public static int successCount()
	{
		// Not cached by reload, so each call reads the stored count as it is now.
		return AppUtil.getPreferences().getInt("DOWN_DONE", 0);
	}

	public static void setSuccessCount(int count)
	{
		AppUtil.editPreferences().putInt("DOWN_DONE", count).commit();
	}

	// the screen: key and title of each setting; its kind follows its default
	private static final String[][] SETTINGS = {
		{"DOWN_MAXA", "Running limit"}, {"DOWN_TIME", "Timeout (s) and running limit per host"},
		{"DOWN_PART", "Parts per download"}, {"DOWN_SPED", "Speed (961 = unthrottled)"},
		{"DOWN_MODE", "Connection mode"}, {"DOWN_ATTE", "Attempts"}, {"DOWN_CHNK", "Smallest part (KB)"},
		{"DOWN_SERV", "User agent choice"}, {"DOWN_AGNT", "User agent index"},
		{"DOWN_HEAD", "User agent"}, {"DOWN_REFR", "Referer"},
		{"DOWN_BASE", "Download folder (empty: the app's own)"}, {"DOWN_PATH", "Fixed folder"}, {"DOWN_ROOT", "Folder tree URI"},
		{"DOWN_AUTO", "Folder per category"}, {"DOWN_HTML", "Refuse HTML pages"},
		{"DOWN_MIME", "Rename by content type"}, {"DOWN_PREA", "Preallocate files"}, {"DOWN_SMTH", "Smooth speed"},
		{"DOWN_SIZE", "Size limit off Wi-Fi (MB)"}, {"DOWN_NETW", "Network restriction"},
		{"DOWN_MOBI", "Pause on mobile data"}, {"DOWN_WIFI", "Pause without Wi-Fi"}, {"DOWN_WDEL", "Wi-Fi delay"},
		{"DOWN_BATT", "Pause on low battery"}, {"DOWN_BDEL", "Battery delay"},
		{"DOWN_SDEL", "Delay after success"}, {"DOWN_SLIM", "Limit after success"},
		{"DOWN_FDEL", "Delay after failure"}, {"DOWN_FLIM", "Limit after failure"},
		{"OPTS_OPEN", "Open when done"}, {"OPTS_NOTE", "Notify when done"}, {"OPTS_DISC", "Remove when done"},
		{"OPTS_RETR", "Retry failed downloads"}, {"OPTS_MOBI", "Pause off Wi-Fi (with the pause setting)"},
		{"OPTS_WIFI", "Wait for Wi-Fi"},
		{"OPTS_SECU", "Secure (host option)"}, {"OPTS_FLGA", "Clear flag A when idle"},
		{"OPTS_FLGB", "Clear flag B when idle"}, {"OPTS_FLGC", "Clear flag C when idle"},
		{"OPTS_MULT", "Multi-thread"}, {"OPTS_HASH", "Check hash"}, {"OPTS_SIZE", "Check size"},
		{"OPTS_OVER", "Overwrite"}, {"OPTS_PROG", "Show progress"},
		{"LIST_SING", "Single filter"}, {"LIST_NEWP", "New items position"}, {"LIST_SLOT", "Keep last done (else last failed)"},
		{"LINK_DONE", "Export stopped"}, {"LINK_QUEU", "Export running"}, {"LINK_FAIL", "Export failed"},
		{"LINK_PAUS", "Export finished"},
		{"NOTE_FLAG", "Notifications"}, {"SERV_FLAG", "Service in the foreground"},
		{"NOTE_HIDE", "Quiet when hidden"}, {"NOTE_IDLE", "Quiet when idle"},
		{"NOTE_PERC", "Show percent"}, {"NOTE_DONE", "Show size done"}, {"NOTE_SIZE", "Show total size"},
		{"NOTE_SPED", "Show speed"}, {"NOTE_ELAP", "Show time elapsed"}, {"NOTE_LEFT", "Show time left"},
		{"MAIN_THEM", "Theme (0 light, 1 black)"}, {"MAIN_TEXT", "Text style"},
		{"BROW_PROG", "Progress colour"}, {"LIST_BACK", "List background"},
		{"BROW_FIND_2", "Find videos"}, {"BROW_IMAG", "Load images"}, {"BROW_JAVA", "JavaScript"},
		{"BROW_HIST", "Save history"}, {"BROW_DESK", "Desktop mode"}, {"BROW_TABS", "Open in tabs"},
		{"BROW_DRAW", "Always show drawer"}, {"BROW_SWAP", "Swap footer"},
		{"BACK_LINK", "Links backup folder"}, {"BACK_LURI", "Links backup tree URI"},
		{"BACK_BASE", "Database backup folder"}, {"BACK_BURI", "Database backup tree URI"},
		{"BACK_PREF", "Settings backup folder"}, {"BACK_PURI", "Settings backup tree URI"}};

	/**
	 * The index of each title is the action number runBackup receives, so this order must match
	 * its switch.
	 */
	private static final String[] BACKUPS = {"Export links text", "Import links text", "Export database",
		"Import database", "Export settings", "Import settings"};

	/** A number setting, kept as an int under its key. */
	static class NumberPreference extends EditTextPreference
	{
		NumberPreference(Context context)
		{
			super(context);
			// The signed flag lets negative numbers be typed as well.
			getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}

		@Override
		protected String getPersistedString(String defaultReturnValue)
		{
			// The value is stored as an int, so the dialog reads it back as text here. The default
			// argument is ignored and a missing key shows as 0, but onCreate stores every listed
			// key before the screen is shown.
			return String.valueOf(getPersistedInt(0));
		}

		@Override
		protected boolean persistString(String value)
		{
			try
			{
				// Surrounding spaces are trimmed, so "12 " is stored as 12; "abc" or "3.5" returns
				// false and the stored number stays as it was.
				return persistInt(Integer.parseInt(value.trim()));
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The screen can be opened before Main.start has set the context.
		if (AppUtil.appContext == null) AppUtil.appContext = getApplicationContext();
		// This must come before the loop below, which needs prefs and the recorded defaults.
		init();
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		// The six backup rows go first, followed by one row per setting in SETTINGS order.
		for (int i = 0; i < BACKUPS.length; i++)
		{
			final int action = i;
			Preference backup = new Preference(this);
			backup.setTitle(BACKUPS[i]);
			backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					boolean done = runBackup(action);
					// The toast reports the outcome of the action; returning true tells the screen
					// that the click is handled.
					AppUtil.showToast(preference.getTitle() + ": " + (done ? "done" : "failed"), true);
					return true;
				}
			});
			screen.addPreference(backup);
		}
		for (String[] setting : SETTINGS)
		{
			// A key with no recorded default falls into the string branch.
			Object value = defaults.get(setting[0]);
			SharedPreferences.Editor editor = prefs.edit();
			// Writing back the stored value, or the default when there is none, makes the row
			// start with the same value reload read, instead of the row's own empty default. Each
			// key is committed on its own.
			if (value instanceof Boolean) editor.putBoolean(setting[0], prefs.getBoolean(setting[0], (Boolean) value));
			else if (value instanceof Integer) editor.putInt(setting[0], prefs.getInt(setting[0], (Integer) value));
			else editor.putString(setting[0], prefs.getString(setting[0], (String) value));
			editor.commit();
			// The row's kind follows the default's type: Boolean gives a check box, Integer a
			// number field, anything else a text field.
			Preference item = value instanceof Boolean ? new CheckBoxPreference(this)
				: value instanceof Integer ? new NumberPreference(this) : new EditTextPreference(this);
			item.setKey(setting[0]);
			item.setTitle(setting[1]);
			screen.addPreference(item);
		}
		setPreferenceScreen(screen);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Edits reach the static fields only here, when the screen is left. The reload has to come
		// before the ItemList call, or that call would see the old running limit.
		reload();
		ItemList.onRunningLimitChanged();
	}

	/** Runs backup action 0..5 (export/import of links text, database, settings); true when it succeeded. */
	static boolean runBackup(int action)
	{
		switch (action)
		{
			case 0:
				return BackupManager.exportLinksText();
			case 1:
				// importLinksText appends the items it reads to the list it is given and returns
				// null on failure. For example, with 5 items before and 3 imported, subList(5, 8)
				// holds exactly the new ones.
				ArrayList<DownloadItem> items = ItemList.snapshot();
				int before = items.size();
				if (BackupManager.importLinksText(items) == null) return false;
				ArrayList<DownloadItem> added = new ArrayList<DownloadItem>(items.subList(before, items.size()));
				// When nothing new was read, the action still counts as done, but the list and
				// database are left untouched.
				if (added.size() != 0)
				{
					// New items are put into the live list first, then stored in the database in
					// the background, and then the shown lists are redrawn.
					ItemList.addAll(added);
					LinkDatabase.insertAsync(added);
					AppUtil.refreshLists();
				}
				return true;
			case 2:
				return BackupManager.exportDatabase();
			case 3:
				return BackupManager.importDatabase();
			case 4:
				return BackupManager.exportPreferences();
			// Every action number other than 0 to 4 imports settings; the reload then brings the
			// static fields in line with the imported values.
			default:
				if (!BackupManager.importPreferences()) return false;
				reload();
				return true;
		}
	}
}
