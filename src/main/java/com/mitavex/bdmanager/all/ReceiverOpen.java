package com.mitavex.bdmanager.all;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;
import com.mitavex.bdmanager.downloads.LinkDatabase;

/**
 * The tap on a finished download's notification: opens the file of the finished item whose file
 * name is the intent's "name" extra. The list is loaded first if the process was started for this.
 */
public class ReceiverOpen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtil.context == null) AppUtil.context = context.getApplicationContext();
        String name = intent.getStringExtra("name");
        if (name == null) return;
        if (ItemList.count() == 0) LinkDatabase.loadAll();

        for (DownloadItem item : ItemList.snapshot()) {
            if (item.state == 2 && name.equals(item.fileName)) {
                item.openFile();
                return;
            }
        }
    }

}
