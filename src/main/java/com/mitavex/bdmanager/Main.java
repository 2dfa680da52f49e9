package com.mitavex.bdmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavex.bdmanager.all.CrashHandler;
import com.mitavex.bdmanager.all.ReportConfig;
import com.mitavex.bdmanager.all.ReportSender;
import com.mitavex.bdmanager.downloads.BookIndex;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.HostDatabase;
import com.mitavex.bdmanager.downloads.ItemList;
import com.mitavex.bdmanager.downloads.LinkDatabase;

import java.util.ArrayList;

/**
 * The launcher: starts the app's parts once per process and shows the download list, each item
 * with its file name and state; a tap starts a stopped item or stops a running one. The first row
 * opens the browser.
 */
public class Main extends Activity
{
	// the list filters ItemList reads: state filter of tab 0 (or of both with one filter), of tab 1, and age in days
	public static int filterMode = 0;
	public static int finishedFilterMode = 0;
	public static int ageFilter = 0;
	// the item shown, the last finished and the last failed one (DownloadThread)
	public static DownloadItem current, lastSuccess, lastError;
	// follow the screen: hidden between onStop and onStart, paused between onPause and onResume
	public static boolean hidden = false, paused = false;

	static boolean started = false;
	private static final String[] STATES = {"stopped", "running", "finished", "waiting", "failed"};

	private final Handler handler = new Handler();
	private final ArrayList<DownloadItem> shown = new ArrayList<DownloadItem>();
	private ArrayAdapter<String> adapter;
	private final Runnable refresher = new Runnable()
	{
		@Override
		public void run()
		{
			refresh();
			handler.postDelayed(this, 1000);
		}
	};

	/** Joins the app's parts: context, settings, crash reports, stored lists and the service. */
	static synchronized void start(Activity activity)
	{
		if (started) return;
		AppUtil.context = AppUtil.appContext = activity.getApplicationContext();
		Pref.init();
		ReportConfig.init(AppUtil.appContext);
		ReportSender.sendInBackground();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		LinkDatabase.loadAll();
		HostDatabase.loadAll();
		BookIndex.loadAll();
		Back.start();
		started = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		start(this);
		setTheme(Pref.theme == 0 ? R.style.ThemeLight : R.style.ThemeBlack);
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		TextView browser = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
		browser.setText(R.string.s150);
		list.addHeaderView(browser);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == 0)
				{
					startActivity(new Intent(Main.this, Web.class));
					return;
				}
				ArrayList<DownloadItem> one = new ArrayList<DownloadItem>();
				one.add(shown.get(position - 1));
				if (!ItemList.stopAll(one)) ItemList.startStopped(one);
				refresh();
			}
		});
		setContentView(list);
	}

	void refresh()
	{
		shown.clear();
		shown.addAll(ItemList.snapshot());
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for (DownloadItem item : shown)
		{
			String state = item.state >= 0 && item.state < STATES.length ? STATES[item.state] : "";
			adapter.add(item.fileName + "  " + state + (item.comment.length() != 0 ? "  " + item.comment : ""));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		hidden = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		paused = false;
		handler.post(refresher);
	}

	@Override
	protected void onPause()
	{
		handler.removeCallbacks(refresher);
		paused = true;
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		hidden = true;
		super.onStop();
	}
}
