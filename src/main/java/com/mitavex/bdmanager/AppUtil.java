package com.mitavex.bdmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavex.bdmanager.downloads.DownloadItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared helpers of the app: the application context, its shared preferences, resource texts,
 * toasts and dialogs, notifications, network state, and the rules for links, file names, file
 * categories and download folders.
 */
public final class AppUtil
{
	// Both names hold the application context; whichever is set first fills the other.
	public static Context context;
	public static Context appContext;

	public static NotificationManager notificationManager;
	public static PendingIntent contentIntent;
	public static int notificationCounter = 0;
	public static final String CHANNEL_ID = "downloads";

	// The user agent chosen for hosts without a rule of their own; set from getUserAgents() on
	// first use.
	public static String currentUserAgent;

	public static boolean flagA = false;
	public static boolean flagB = false;
	public static boolean flagC = false;
	public static int finishDelay = 0;
	public static int finishLimit = 0;

	// Query keys that may carry a file name in a long link, e.g. "...&filename=a.zip".
	public static final String[] fileNameKeys = {"filename=", "file=", "name=", "title="};

	private static final String[][] CATEGORY_EXTENSIONS = {
		{},
		{"mp4", "m4v", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "mpg", "mpeg", "ts"},
		{"mp3", "m4a", "aac", "ogg", "oga", "opus", "wav", "flac", "wma", "amr", "mid"},
		{"jpg", "jpeg", "png", "gif", "bmp", "webp", "svg", "ico", "tif", "tiff", "heic"},
		{"zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "iso"},
		{"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "epub", "fb2", "djvu", "csv", "htm", "html"},
		{"apk", "xapk", "obb", "exe", "msi", "deb", "jar"}};
	private static final String[] CATEGORY_FOLDERS = {"", "Video", "Music", "Images", "Archives", "Documents", "Programs"};

	// Pages of these hosts are not searched for media links.
	private static final String[] BLOCKED_HOSTS = {"youtube.com", "youtu.be"};
	// File hosts whose links lead to a web page that must be opened, not to the file.
	private static final String[] BAD_LINK_HOSTS = {"drive.google.com", "mega.nz", "mediafire.com", "dropbox.com"};
	// Hosts that get a user agent picked at random for each download.
	private static final String[] POOL_HOSTS = {"googlevideo.com", "vk.me", "userapi.com"};

	private static final String[] USER_AGENTS = {
		"Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36",
		"Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Mobile Safari/537.36",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
		"Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0",
		"Mozilla/5.0 (iPhone; CPU iPhone OS 17_1 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Mobile/15E148 Safari/604.1",
		"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Safari/605.1.15"};

	private static WeakReference<Activity> activity = new WeakReference<Activity>(null);
	private static volatile boolean ready = false;
	private static SharedPreferences readyPrefs;
	private static Context notificationContext;
	// Held here because SharedPreferences keeps its listeners only weakly.
	private static final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			ready = false;
		}
	};


	private static Context ctx()
	{
		if (context == null) context = appContext;
		if (appContext == null) appContext = context;
		return context;
	}


	/**
	 * Sets the context if none is set yet. Returns false the first time and after any change of
	 * the shared preferences, so the caller reloads the settings; true while they are current.
	 */
	public static boolean isReady(Context c)
	{
		if (context == null) context = c;
		if (appContext == null) appContext = c;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		if (ready && prefs == readyPrefs) return true;
		ready = true;
		readyPrefs = prefs;
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		return false;
	}


	public static void setActivity(Activity a)
	{
		activity = new WeakReference<Activity>(a);
	}


	// ---- preferences ----

	public static SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx());
	}

	public static SharedPreferences preferences() { return getPreferences(); }

	public static SharedPreferences.Editor getPreferencesEditor()
	{
		return getPreferences().edit();
	}

	public static SharedPreferences.Editor editor() { return getPreferencesEditor(); }

	public static SharedPreferences.Editor editPreferences() { return getPreferencesEditor(); }


	// ---- resource texts ----

	public static String getString(int id)
	{
		return ctx().getString(id);
	}

	public static String getResString(int id) { return getString(id); }

	public static String getText(int id) { return getString(id); }

	public static String getResText(int id) { return getString(id); }


	// ---- messages, dialogs and views ----

	private static void toast(final CharSequence text, final int duration)
	{
		final Context c = ctx();
		if (c == null) return;
		Runnable show = new Runnable()
		{
			@Override
			public void run()
			{
				try { Toast.makeText(c, text, duration).show(); } catch (Throwable ignored) {}
			}
		};
		// Toasts are shown on the main thread; download threads hand them over.
		if (Looper.myLooper() == Looper.getMainLooper()) show.run();
		else new Handler(Looper.getMainLooper()).post(show);
	}

	public static void showToast(int id) { toast(getString(id), Toast.LENGTH_SHORT); }

	public static void showLongToast(int id) { toast(getString(id), Toast.LENGTH_LONG); }

	public static void showMessage(int id) { showMessage(getString(id), false); }

	public static void showToast(String text, boolean longer) { toast(text, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT); }

	/** Errors stay longer on screen. */
	public static void showMessage(String text, boolean error) { showToast(text, error); }

	public static void showError(int id) { showMessage(getString(id), true); }

	public static void showNotice(String text) { showMessage(text, false); }

	public static AlertDialog createDialog(Activity owner, View view)
	{
		return new AlertDialog.Builder(owner).setView(view).create();
	}

	public static void showDialog(AlertDialog dialog)
	{
		dialog.show();
	}

	public static void setButtonEnabled(View button, boolean enabled)
	{
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1.0f : 0.4f);
	}

	public static void setButtonText(TextView button, int id)
	{
		button.setText(getString(id));
	}

	/** Sets the text only when it differs, so a bound row is not laid out again for nothing. */
	public static void setText(TextView view, String text)
	{
		if (text == null) text = "";
		if (!text.contentEquals(view.getText())) view.setText(text);
	}

	public static void setImage(ImageView view, int resId)
	{
		view.setImageResource(resId);
	}

	/** Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic. */
	public static void setTextStyle(TextView view, int style)
	{
		view.setTypeface(Typeface.DEFAULT, style);
	}

	public static void setTextStyle(TextView view, boolean bold)
	{
		setTextStyle(view, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	private static int iconColor()
	{
		return Pref.theme == 0 ? 0xff505050 : 0xffe0e0e0;
	}

	public static void tintIcon(ImageView view)
	{
		if (view != null) view.setColorFilter(iconColor(), PorterDuff.Mode.SRC_IN);
	}

	public static void tintContextIcon(ImageView view) { tintIcon(view); }

	private static void tintItems(Menu menu, int color)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			Drawable icon = item.getIcon();
			if (icon != null)
			{
				icon = icon.mutate();
				icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				item.setIcon(icon);
			}
		}
	}

	/** Tints the icons shown on the toolbar. */
	public static void tintMenu(Menu menu) { tintItems(menu, iconColor()); }

	public static void styleMenu(Menu menu) { tintMenu(menu); }

	/** Tints the icons of an overflow submenu and of its header. */
	public static void tintSubMenu(SubMenu menu)
	{
		tintItems(menu, iconColor());
		MenuItem header = menu.getItem();
		if (header != null && header.getIcon() != null) header.getIcon().mutate().setColorFilter(iconColor(), PorterDuff.Mode.SRC_IN);
	}

	public static void styleSubMenu(SubMenu menu) { tintSubMenu(menu); }

	/** Keeps the dialog's edit fields to one line: Enter is swallowed. */
	public static final class EditKeyListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			return keyCode == KeyEvent.KEYCODE_ENTER;
		}
	}


	// ---- activities and broadcasts ----

	/** Starts from the app's current activity when there is one, else as a new task. */
	public static void startActivity(Intent intent)
	{
		try
		{
			Activity a = activity.get();
			if (a != null && !a.isFinishing() && a.getApplicationContext() == ctx().getApplicationContext()) a.startActivity(intent);
			else ctx().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (Throwable e)
		{
			showError(R.string.s063);
		}
	}

	public static void launch(Intent intent) { startActivity(intent); }

	public static void startIntent(Intent intent) { startActivity(intent); }

	public static void sendBroadcast(Intent intent)
	{
		ctx().sendBroadcast(intent.setPackage(ctx().getPackageName()));
	}


	// ---- notifications ----

	public static void initNotificationManager()
	{
		Context c = ctx();
		if (c == notificationContext && notificationManager != null) return;
		notificationContext = c;
		notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		contentIntent = PendingIntent.getActivity(c, 0, new Intent(c, Main.class), PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
	}

	public static void initNotifications() { initNotificationManager(); }

	/** Makes the manager and, from Android 8 on, the downloads channel. */
	public static void ensureChannel()
	{
		initNotificationManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null)
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_main), NotificationManager.IMPORTANCE_LOW));
	}


	// ---- network ----

	private static NetworkInfo activeNetwork()
	{
		return ((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isConnected()
	{
		try
		{
			NetworkInfo info = activeNetwork();
			return info != null && info.isConnected();
		}
		catch (Throwable e)
		{
			return true;
		}
	}

	public static boolean isWifiConnected()
	{
		try
		{
			NetworkInfo info = activeNetwork();
			return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static boolean isWifi() { return isWifiConnected(); }

	public static boolean isMobileConnected()
	{
		try
		{
			NetworkInfo info = activeNetwork();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/** Pref.networkRestriction: 1 Wi-Fi only, 2 mobile only, any other value any network. */
	public static boolean isNetworkAllowed()
	{
		switch (Pref.networkRestriction)
		{
			case 1: return isWifiConnected();
			case 2: return isMobileConnected();
			default: return isConnected();
		}
	}


	// ---- links ----

	/** The lower-case host of a link, without user info and port; "" if it has none. */
	public static String getHost(String url)
	{
		if (url == null) return "";
		String s = url.trim();
		int i = s.indexOf("://");
		if (i != -1 && i < 9) s = s.substring(i + 3);
		int end = s.length();
		for (char c : new char[] {'/', '?', '#'})
		{
			int j = s.indexOf(c);
			if (j != -1 && j < end) end = j;
		}
		s = s.substring(0, end);
		i = s.lastIndexOf('@');
		if (i != -1) s = s.substring(i + 1);
		if (!s.startsWith("["))
		{
			i = s.indexOf(':');
			if (i != -1) s = s.substring(0, i);
		}
		return s.toLowerCase(Locale.US);
	}

	/**
	 * The host names a host rule is looked up by, comma separated: the host, then the host without
	 * a leading "www.".
	 */
	public static String getDomain(String url)
	{
		String host = getHost(url);
		return host.startsWith("www.") ? host + "," + host.substring(4) : host;
	}


	private static boolean hostIn(String host, String[] list)
	{
		String h = getHost(host);
		for (String name : list)
			if (h.equals(name) || h.endsWith("." + name)) return true;
		return false;
	}

	public static boolean isBlockedHost(String host) { return hostIn(host, BLOCKED_HOSTS); }

	public static boolean isBadLinkHost(String host) { return hostIn(host, BAD_LINK_HOSTS); }

	/** Takes a comma list as getDomain gives it. */
	public static boolean isPoolHost(String domain)
	{
		for (String name : domain.split(","))
			if (hostIn(name, POOL_HOSTS)) return true;
		return false;
	}

	/** A host (with an optional port) is invalid when empty or holding characters no host has. */
	public static boolean isInvalidHost(String host)
	{
		return host == null || !host.matches("[A-Za-z0-9]([A-Za-z0-9._\\-]*)(:[0-9]*)?|\\[[0-9A-Fa-f:.]+\\](:[0-9]*)?");
	}

	public static boolean isFullUrl(String url)
	{
		String s = url.toLowerCase(Locale.US);
		return s.startsWith("http://") || s.startsWith("https://");
	}

	/**
	 * True for an address the browser can open: http(s) with a host, or text without spaces shaped
	 * like a host name ("example.com", "localhost:8080/x", "10.0.0.1").
	 */
	public static boolean isUrl(String text)
	{
		if (text == null) return false;
		String s = text.trim();
		if (s.length() == 0 || s.contains(" ")) return false;
		int i = s.indexOf("://");
		if (i != -1) return isFullUrl(s) && getHost(s).length() != 0;
		String host = getHost(s);
		return host.equals("localhost") || host.matches("([a-z0-9]([a-z0-9\\-]*[a-z0-9])?\\.)+[a-z]{2,}|[0-9]{1,3}(\\.[0-9]{1,3}){3}");
	}

	/** A shared text holding a link gives that link; anything else comes back trimmed. */
	public static String normalizeUrl(String text)
	{
		String s = text.trim();
		String lower = s.toLowerCase(Locale.US);
		int i = lower.indexOf("http://");
		int j = lower.indexOf("https://");
		if (i == -1 || (j != -1 && j < i)) i = j;
		if (i >= 0)
		{
			s = s.substring(i);
			int end = s.indexOf(' ');
			int nl = s.indexOf('\n');
			if (nl != -1 && (end == -1 || nl < end)) end = nl;
			if (end != -1) s = s.substring(0, end);
		}
		return s;
	}

	public static String urlDecode(String s)
	{
		try { return Uri.decode(s); } catch (Throwable e) { return s; }
	}


	// ---- file names and categories ----

	/** The last path segment of a link, decoded and made a valid file name. */
	public static String fileNameFromUrl(String url)
	{
		if (url == null) return "";
		String s = url.trim();
		int i = s.indexOf("://");
		if (i != -1 && i < 9) s = s.substring(i + 3);
		int end = s.length();
		for (char c : new char[] {'?', '#'})
		{
			int j = s.indexOf(c);
			if (j != -1 && j < end) end = j;
		}
		s = s.substring(0, end);
		i = s.indexOf('/');
		if (i == -1) return "";
		s = s.substring(s.lastIndexOf('/') + 1);
		return sanitizeFileName(urlDecode(s));
	}

	public static String getFileName(String url) { return fileNameFromUrl(url); }


	/** Quotes are dropped, characters no file system takes become "_", and leading dots go. */
	public static String sanitizeFileName(String name)
	{
		if (name == null) return "";
		String s = name.replace("\"", "").trim();
		if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) s = s.substring(1, s.length() - 1);
		s = s.replaceAll("[\\\\/:*?<>|\\p{Cntrl}]", "_").trim();
		while (s.startsWith(".")) s = s.substring(1);
		return s.trim();
	}

	public static String sanitizeName(String name) { return sanitizeFileName(name); }

	/** Second choice when a file can't be made under its name: plain characters, at most 120. */
	public static String alternateName(String name)
	{
		String s = sanitizeFileName(name).replaceAll("[^A-Za-z0-9._\\-() ]", "_");
		if (s.length() > 120)
		{
			int dot = s.lastIndexOf('.');
			String ext = (dot != -1 && s.length() - dot <= 10) ? s.substring(dot) : "";
			s = s.substring(0, 120 - ext.length()) + ext;
		}
		return s;
	}

	/** A name (or the last segment of a link) with a name part and an extension of 1-5 letters or digits. */
	public static boolean isValidFileName(String name)
	{
		if (name == null) return false;
		String s = name.trim();
		if (s.contains("/")) s = fileNameFromUrl(s);
		return s.matches(".*[^.\\s].*\\.[A-Za-z0-9]{1,5}");
	}

	/** 1 video, 2 audio, 3 image, 4 archive, 5 document, 6 program, 0 anything else. */
	public static int categoryOf(String fileName)
	{
		if (fileName == null) return 0;
		int dot = fileName.lastIndexOf('.');
		if (dot == -1) return 0;
		String ext = fileName.substring(dot + 1).trim().toLowerCase(Locale.US);
		for (int c = 1; c < CATEGORY_EXTENSIONS.length; c++)
			for (String e : CATEGORY_EXTENSIONS[c])
				if (e.equals(ext)) return c;
		return 0;
	}

	public static int getCategory(String fileName) { return categoryOf(fileName); }

	public static int fileCategory(String fileName) { return categoryOf(fileName); }

	public static int getFileType(String fileName) { return categoryOf(fileName); }


	// ---- folders and files ----

	/** The download folder used when the settings name none; the app can always write it. */
	public static String defaultFolder()
	{
		Context c = ctx();
		File dir = null;
		try { dir = c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS); } catch (Throwable ignored) {}
		if (dir == null) dir = new File(c.getFilesDir(), "Download");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** The base folder (or the default one), with the category's subfolder when sorting is on. */
	public static String buildPath(boolean byCategory, String base, int category, String separator)
	{
		String path = (base == null || base.trim().length() == 0) ? defaultFolder() : base.trim();
		while (path.length() > 1 && path.endsWith(separator)) path = path.substring(0, path.length() - separator.length());
		if (byCategory && category > 0 && category < CATEGORY_FOLDERS.length) path = path + separator + CATEGORY_FOLDERS[category];
		return path;
	}

	/**
	 * The document tree to save in, "" for none. A tree grant reaches no subfolder by a built
	 * address, so files are saved in the tree itself whatever the category.
	 */
	public static String buildDirectory(boolean byCategory, String treeRoot, int category, String separator)
	{
		return treeRoot == null ? "" : treeRoot.trim();
	}

	/**
	 * The file system folder of a storage document (the tree itself for a tree address), e.g.
	 * ".../document/primary%3ADownload%2Fa.zip" gives "/storage/emulated/0/Download".
	 */
	public static String pathFromTreeUri(Uri uri)
	{
		String id;
		boolean document = uri.getPath() != null && uri.getPath().contains("/document/");
		try { id = document ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri); }
		catch (Throwable e) { id = uri.getLastPathSegment(); }
		if (id == null) return "";
		int colon = id.indexOf(':');
		String volume = colon == -1 ? "primary" : id.substring(0, colon);
		String rel = id.substring(colon + 1);
		if (document) rel = rel.lastIndexOf('/') == -1 ? "" : rel.substring(0, rel.lastIndexOf('/'));
		String root = volume.equalsIgnoreCase("primary") ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
		return rel.length() == 0 ? root : root + "/" + rel;
	}

	public static String uriToPath(Uri uri) { return pathFromTreeUri(uri); }

	/** Free bytes where the file is (or will be) written; Long.MAX_VALUE when unknown. */
	public static long freeSpace(String treeUri, String filePath)
	{
		try
		{
			File dir = (treeUri != null && treeUri.length() != 0) ? new File(pathFromTreeUri(Uri.parse(treeUri))) : new File(filePath).getParentFile();
			long free = dir.getUsableSpace();
			return free > 0 ? free : Long.MAX_VALUE;
		}
		catch (Throwable e)
		{
			return Long.MAX_VALUE;
		}
	}

	/** Lets the media store know of a finished file. */
	public static void onFinished(DownloadItem item, boolean added)
	{
		scanFile(item.getFilePath());
	}

	/** Lets the media store drop a deleted file. */
	public static void onFileDeleted(DownloadItem item, boolean added)
	{
		scanFile(item.getFilePath());
	}

	private static void scanFile(String path)
	{
		try { MediaScannerConnection.scanFile(ctx(), new String[] {path}, null, null); } catch (Throwable ignored) {}
	}

	/** Drops the references the screens keep to an item leaving the list. */
	public static void releaseItem(DownloadItem item)
	{
		if (Main.current == item) Main.current = null;
		if (Main.lastSuccess == item) Main.lastSuccess = null;
		if (Main.lastError == item) Main.lastError = null;
		if (AEditor.editorItem == item) AEditor.editorItem = null;
	}

	public static void onItemRemoved(DownloadItem item)
	{
		item.cancelNotification();
		releaseItem(item);
	}

	/** Tells the download list to show the list again (after an import). */
	public static void refreshLists()
	{
		sendBroadcast(new Intent("main-next"));
	}


	// ---- formatting ----

	public static String formatSize(long bytes)
	{
		if (bytes < 1024) return bytes + " B";
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = bytes / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) { value /= 1024; unit++; }
		return String.format(Locale.US, value < 10 ? "%.2f %s" : value < 100 ? "%.1f %s" : "%.0f %s", value, units[unit]);
	}

	public static String formatSpeed(long bytesPerSecond)
	{
		return formatSize(bytesPerSecond) + "/s";
	}

	/** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
	public static String formatTime(long ms)
	{
		long s = Math.max(0, ms) / 1000;
		long h = s / 3600, m = (s / 60) % 60;
		s %= 60;
		return h != 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	public static String formatPercent(DownloadItem item)
	{
		return String.valueOf(Math.min(100, item.downloaded * 100 / item.sizeBytes));
	}


	// ---- downloads ----

	/** Bytes per second for the speed setting (KiB/s); never 0, as it divides. */
	public static int getSpeedFactor(int setting)
	{
		return Math.max(1, setting) * 1024;
	}

	/** User agents: 0 this app's mobile browser, 1-5 others for pool hosts, 2 a desktop browser. */
	public static String[] getUserAgents()
	{
		return USER_AGENTS;
	}

	public static String getCurrentUserAgent()
	{
		if (currentUserAgent == null) currentUserAgent = getUserAgents()[0];
		return currentUserAgent;
	}

	public static String getDefaultUserAgent()
	{
		try { return WebSettings.getDefaultUserAgent(ctx()); }
		catch (Throwable e) { return USER_AGENTS[0]; }
	}

	/** True when the response headers name a file (attachment or file name) though typed as a page. */
	public static boolean matchesHeaders(ArrayList<String> headers)
	{
		for (String h : headers)
			if (h.contains("attachment") || h.contains("filename")) return true;
		return false;
	}

	public static void setFinishDelay(int value) { finishDelay = value; }

	public static void setFinishLimit(int value) { finishLimit = value; }

	public static void setFlagA(boolean value) { flagA = value; }

	public static void setFlagB(boolean value) { flagB = value; }

	public static void sleep(long ms)
	{
		try { Thread.sleep(ms); } catch (InterruptedException ignored) {}
	}
}
