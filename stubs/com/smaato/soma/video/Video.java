/*
 * Stand-in for the Smaato SDK (com.smaato.soma), which can't be had here: no ad is fetched.
 * A load answers on the main thread: ready when the settings name a publisher and an ad space,
 * failed otherwise. Showing "plays" the video at once: the listener hears it shown, then closed.
 */
package com.smaato.soma.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.internal.requests.settings.UserSettings;

public class Video {

    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VASTAdListener listener;
    private boolean loaded;

    public Video(Context context) {
    }

    public void setVastAdListener(VASTAdListener listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void asyncLoadNewBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = adSettings.getPublisherId() > 0 && adSettings.getAdspaceId() > 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onReadyToShow();
                } else {
                    listener.onFailedToLoadAd();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWillShow();
                    listener.onWillClose();
                }
            }
        });
    }
}
