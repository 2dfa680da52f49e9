package com.mitavex.bdmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mitavex.bdmanager.downloads.ItemList;

/**
 * The background service that keeps downloads going while no screen is open. Every
 * DownloadThread and ChunkThread ends once running turns false, when the service is destroyed.
 * While nothing runs or waits and the app is hidden, idleCounter counts seconds; at IDLE_LIMIT the
 * service stops itself, and a new download resets the count. stage tells what the service last
 * saw: 1 watching, 8 a transfer has just ended (substage: the step DownloadThread reached).
 */
public final class Back extends Service
{
	public static volatile boolean running = false;
	public static volatile int idleCounter = 0;
	public static volatile int stage = 0;
	public static volatile int substage = 0;

	private static final int IDLE_LIMIT = 120;
	// Item notifications count up from 1, so the service's own one takes the other end.
	private static final int NOTIFICATION_ID = Integer.MAX_VALUE;


	/**
	 * Lets downloads run at once, before the service is created, and starts it if the system
	 * allows.
	 */
	public static void start()
	{
		running = true;
		idleCounter = 0;
		try { AppUtil.context.startService(new Intent(AppUtil.context, Back.class)); } catch (Throwable ignored) {}
	}


	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		if (AppUtil.appContext == null) AppUtil.appContext = getApplicationContext();
		if (AppUtil.context == null) AppUtil.context = AppUtil.appContext;
		Pref.init();
		running = true;
		stage = 1;

		new Thread()
		{
			@Override
			public void run()
			{
				watch();
			}
		}.start();
	}


	/**
	 * SERV_FLAG keeps the service in the foreground, so the system lets downloads go on behind
	 * other apps; the crash reporter clears it when the system refuses the notification.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		running = true;

		if (AppUtil.preferences().getBoolean("SERV_FLAG", true))
		{
			try
			{
				AppUtil.ensureChannel();
				startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, AppUtil.CHANNEL_ID).setSmallIcon(R.drawable.stat_white_start)
					.setContentTitle(getString(R.string.app_name)).setContentIntent(AppUtil.contentIntent).setShowWhen(false).setOngoing(true).build());
			}
			catch (Throwable ignored) {}
		}

		return START_STICKY;
	}


	@Override
	public void onDestroy()
	{
		running = false;
		stage = 0;
		super.onDestroy();
	}


	private void watch()
	{
		while (running)
		{
			AppUtil.sleep(1000);

			if (stage == 8) { stage = 1; idleCounter = 0; }

			if (ItemList.countType(1) + ItemList.countType(3) != 0 || !Main.hidden) idleCounter = 0;
			else if (++idleCounter >= IDLE_LIMIT) { idleCounter = 0; stopSelf(); }
		}
	}
}
