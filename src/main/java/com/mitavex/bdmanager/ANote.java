package com.mitavex.bdmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;

/**
 * A note shown as a dialog over whatever is on screen; both show methods may be called from any
 * thread. show(key) shows a key's note (NOTE_BIGSIZE, NOTE_SMARTDL, NOTE_BADLINK) only the first
 * time the key comes up, remembered under the key in the preferences. show(index) shows the
 * finished item at that list index, with a button that opens its file.
 */
public class ANote extends Activity
{
	public static void show(String key)
	{
		try
		{
			synchronized (ANote.class)
			{
				if (AppUtil.preferences().getBoolean(key, false)) return;
				AppUtil.editor().putBoolean(key, true).commit();
			}
			AppUtil.context.startActivity(new Intent(AppUtil.context, ANote.class).putExtra("key", key).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (Throwable ignored) {}
	}


	public static void show(int index)
	{
		if (index < 0) return;
		try { AppUtil.context.startActivity(new Intent(AppUtil.context, ANote.class).putExtra("index", index).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); }
		catch (Throwable ignored) {}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String key = getIntent().getStringExtra("key");
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);

		if (key != null)
		{
			int text = key.equals("NOTE_BIGSIZE") ? R.string.note_bigsize : key.equals("NOTE_SMARTDL") ? R.string.note_smartdl : R.string.note_badlink;
			builder.setMessage(text).setPositiveButton(android.R.string.ok, null);
		}
		else
		{
			DownloadItem found = null;
			try { found = ItemList.get(getIntent().getIntExtra("index", -1)); } catch (Throwable ignored) {}
			if (found == null) { finish(); return; }

			final DownloadItem item = found;
			builder.setTitle(item.fileName).setMessage(item.comment + "\n" + AppUtil.formatSize(item.sizeBytes != 0 ? item.sizeBytes : item.downloaded))
				.setNegativeButton(android.R.string.ok, null)
				.setPositiveButton(R.string.note_open, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						item.openFile();
					}
				});
		}

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				finish();
			}
		});
		dialog.show();
	}
}
