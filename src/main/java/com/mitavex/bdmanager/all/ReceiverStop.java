package com.mitavex.bdmanager.all;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.ItemList;

/**
 * Ignores the intent's contents; every broadcast runs ItemList.stopAll on the tab 0 list.
 */
public class ReceiverStop extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<DownloadItem> list = ItemList.listForTab(0);
        ItemList.stopAll(list);
    }
    
}
