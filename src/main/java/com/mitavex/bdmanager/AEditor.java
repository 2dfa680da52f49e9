package com.mitavex.bdmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.DownloadThread;

/**
 * The new-download screen. It takes the link from Intent.EXTRA_TEXT, the file name from
 * "com.android.extra.filename" (else from the link), the page the link came from ("Backup", kept
 * in pageUrl) and its cookies ("Cookie", kept in cookie). The size is asked for on
 * editorItem, an item outside the list, by DownloadThread.begin(), which broadcasts "editor-size"
 * when it has the answer. Start makes the real item; while the size is still being asked for,
 * editorAction holds the start and it goes on at "editor-next".
 */
public class AEditor extends Activity
{
	public static DownloadItem editorItem = null;
	public static String editorAction = null;

	private EditText urlView, nameView;
	private TextView sizeView;
	private Button startButton;
	private String page, cookies, shownName;

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			showSize();
			// "editor-next", or a start pressed just as the size came in
			if (editorAction != null) startDownload();
		}
	};


	private static String extra(Intent intent, String name)
	{
		String value = intent.getStringExtra(name);
		return value == null ? "" : value;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Main.start(this);
		setTheme(Pref.theme == 0 ? R.style.ThemeLight : R.style.ThemeBlack);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);

		urlView = (EditText) findViewById(R.id.editor_url);
		nameView = (EditText) findViewById(R.id.editor_name);
		sizeView = (TextView) findViewById(R.id.editor_size);
		startButton = (Button) findViewById(R.id.editor_start);

		Intent intent = getIntent();
		String url = AppUtil.normalizeUrl(extra(intent, Intent.EXTRA_TEXT));
		String name = extra(intent, "com.android.extra.filename").trim();
		if (name.length() == 0) name = AppUtil.fileNameFromUrl(url);
		page = extra(intent, "Backup");
		cookies = extra(intent, "Cookie");
		shownName = name;

		urlView.setText(url);
		nameView.setText(name);

		TextWatcher watcher = new TextWatcher()
		{
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s) { updateButton(); }
		};
		urlView.addTextChangedListener(watcher);
		nameView.addTextChangedListener(watcher);
		updateButton();

		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startDownload();
			}
		});
		findViewById(R.id.editor_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		IntentFilter filter = new IntentFilter("editor-size");
		filter.addAction("editor-next");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(receiver, filter);

		editorAction = null;
		editorItem = null;

		if (url.length() != 0)
		{
			DownloadItem item = new DownloadItem().setSource(url, name);
			item.pageUrl = page;
			item.cookie = cookies;
			editorItem = item;
			Back.start();
			new DownloadThread(item).begin();
		}

		showSize();
	}


	@Override
	protected void onDestroy()
	{
		try { unregisterReceiver(receiver); } catch (Throwable ignored) {}
		editorItem = null;
		editorAction = null;
		super.onDestroy();
	}


	private void updateButton()
	{
		AppUtil.setButtonEnabled(startButton, urlView.getText().toString().trim().length() != 0 && nameView.getText().toString().trim().length() != 0);
	}


	/**
	 * While the size is asked for, the asking text shows. Then the size, or the reason there is
	 * none; a file name the server gave replaces the one shown unless the user has edited it.
	 */
	private void showSize()
	{
		DownloadItem item = editorItem;
		if (item == null) return;

		if (item.probing)
		{
			sizeView.setText(R.string.s052);
			return;
		}

		sizeView.setText(item.sizeBytes != 0 ? AppUtil.formatSize(item.sizeBytes) : item.comment);

		if (nameView.getText().toString().equals(shownName) && !item.fileName.equals(shownName))
		{
			shownName = item.fileName;
			nameView.setText(shownName);
		}
	}


	private void startDownload()
	{
		String url = urlView.getText().toString().trim();
		String name = nameView.getText().toString().trim();
		if (url.length() == 0 || name.length() == 0) return;

		if (editorItem != null && editorItem.probing)
		{
			editorAction = "start";
			AppUtil.setButtonEnabled(startButton, false);
			return;
		}

		editorAction = null;
		editorItem = null;

		DownloadItem item = new DownloadItem(url, name);
		item.pageUrl = page;
		item.cookie = cookies;
		item.startDownload();
		finish();
	}
}
