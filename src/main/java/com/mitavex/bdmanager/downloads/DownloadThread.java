/*
 * Runs one download task on its own thread, holding Wi-Fi and wake locks for the whole run. It
 * opens the target through a document tree URI or as a local file, optionally finds the size with
 * a state-5 chunk, reserves disk space, and then starts or resumes chunk threads. A loop then runs
 * once a second, refreshing speed, time left, network pauses and retries until the task leaves
 * state 1. Chunk threads write through writeChunk, which shares the file and channel fields with
 * run(). After the loop, run() checks hashes, posts the result, applies the completion options and
 * releases the locks.
 */
package com.mitavex.bdmanager.downloads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import com.mitavex.bdmanager.AEditor;
import com.mitavex.bdmanager.ANote;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Back;
import com.mitavex.bdmanager.Main;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;
import com.mitavex.bdmanager.all.ReceiverOpen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public final class DownloadThread extends Thread
 {
  /**
   * The download item this thread reads and mutates. The loops keep running only while its state
   * is 1. The end-of-run steps treat state 2 as success and state 4 as failure.
   */
  private DownloadItem task;


  public DownloadThread(DownloadItem taskParam)
   {
    task = taskParam;
   }


  /**
   * Setting probing makes run() take its first branch. That branch runs one state-5 chunk over bytes
   * 0 to 255 on the same thread, then clears probing and returns.
   */
  public final void begin()
   {
    task.state = 5;
    task.probing = true;
    start();
   }


  /**
   * Both locks are acquired at the start of run() and released through releaseLocks on every path
   * that leaves run().
   */
  private WifiManager.WifiLock wifiLock;
  private PowerManager.WakeLock wakeLock;


  @Override
  public final void run()
   {
    // Each lock is tagged with the notification id. Any failure to create or acquire a lock leaves
    // its field null, so releaseLocks skips it.
    try { wifiLock = ((WifiManager)(AppUtil.context.getSystemService(Context.WIFI_SERVICE))).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, String.valueOf(task.notificationId)); wifiLock.acquire(); }
    catch (Throwable ignored) { wifiLock = null; }
    try { wakeLock = ((PowerManager)(AppUtil.context.getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.valueOf(task.notificationId)); wakeLock.acquire(); }
    catch (Throwable ignored) { wakeLock = null; }
    // Because && binds tighter than ||, an empty file name is accepted only while probing. A null
    // url, a null name or an empty url always sets state 0 and ends the run.
    if (task.url == null || task.fileName == null || task.url.length() == 0 || task.fileName.length() == 0 && task.probing == false) { task.state = 0; releaseLocks(); return; }


    // These per-run fields are reset before either branch, so the probe and the full run both
    // start from the same values.
    task.comment = "";
    task.bytesAtPause = 0;
    task.webPage = false;
    task.notificationBuilder = null;
    task.fileCheck = 0;


    if (task.probing == true)
     {
      task.activePart = new Chunk();
      task.activePart.state = 5;
      task.activePart.index = 0;
      task.activePart.start = 0;
      task.activePart.position = 0;
      task.activePart.end = 255;

      // The chunk is run directly rather than started, so this thread blocks until the probe chunk
      // returns.
      new ChunkThread(task, this, task.activePart).run();

      task.activePart = null;
      task.probing = false;

      // Whichever screen shows this task is told the probe finished. The editor gets "editor-next"
      // when an editor action is pending and "editor-size" otherwise.
      if (AEditor.editorItem == task) AppUtil.sendBroadcast(new Intent(AEditor.editorAction != null ? "editor-next" : "editor-size"));
      else if (Main.current == task) AppUtil.sendBroadcast(new Intent("main-next"));


      releaseLocks();
      return;
     }


    // The trimmed, sanitized name replaces task.fileName only when it differs.
    String name = AppUtil.sanitizeName(task.fileName.trim()); if (task.fileName.compareTo(name) != 0) task.fileName = name;

    // channel and descriptor hold a document-provider target, and file holds a local target. After
    // opening, at most one of file and channel is non-null.
    channel = null;
    descriptor = null;
    File localFile = null;
    File localFolder = null;
    boolean triedAlternate = false;
    DocumentFile dFile = null;
    DocumentFile dFolder = null;
    // A non-empty tree URI selects the document-provider path. task.path is cleared because the
    // location is then kept in task.treeUri.
    String treeUri = HostRegistry.resolveDirectory(task);
    if (treeUri.length() != 0)
     {
      try
       {
        task.path = ""; dFolder = DocumentFile.fromTreeUri(AppUtil.context, Uri.parse(treeUri));
        dFile = dFolder.findFile(task.fileName); if (dFile == null) { String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(task.fileName.substring(task.fileName.lastIndexOf(".") + 1)); dFile = dFolder.createFile(mimeType != null ? mimeType : "*/*", task.fileName); }
        // Both the descriptor and its channel are kept in fields so that closeStreams can close
        // them later.
        descriptor = AppUtil.context.getContentResolver().openFileDescriptor(dFile.getUri(), "rw"); channel = new FileOutputStream(descriptor.getFileDescriptor()).getChannel();

        task.treeUri = dFile.getUri().toString();
        // The existing length becomes the resume point: the first chunk and downloaded both start
        // at existingBytes.
        task.existingBytes = dFile.length();
       }
      catch (Throwable ignored) { task.treeUri = ""; closeStreams(); }
     }
    // Any failure in the tree branch clears treeUri and closes partial handles, so this local
    // branch takes over. The folder is created first, and the current file length is recorded.
    if (task.treeUri.length() == 0) { localFolder = new File(HostRegistry.resolvePath(task)); localFolder.mkdirs(); localFile = new File(localFolder, task.fileName); task.path = localFile.getAbsolutePath(); task.existingBytes = localFile.length(); }

    file = null;
    // The loop runs only when no channel is open and the state is 1. It tries the name as given
    // and, if that open throws, retries once with AppUtil.alternateName. The break ends it after a
    // success or after the final failure.
    while (task.state == 1 && channel == null)
     {
      try
       {
        file = new RandomAccessFile(localFile, "rw");
        // Once the alternate file opens, that name becomes the task's file name.
        if (triedAlternate == true && file != null) { task.fileName = name; task.path = localFile.getAbsolutePath(); task.existingBytes = localFile.length(); }
       }
      catch (Throwable ex)
       {
        String message = ex.getMessage();
        if (triedAlternate == false) { name = AppUtil.alternateName(task.fileName); if (task.fileName.compareTo(name) != 0) { triedAlternate = true; localFile = new File(localFolder, name); continue; } }

        // On KitKat, an EACCES message gets its own text. Otherwise the comment gets s035 plus the
        // last parenthesized part of the message. For example, "open failed: ENOSPC (No space left
        // on device)" appends " (No space left on device)".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && message != null && message.contains("EACCES")) task.comment = AppUtil.getString(R.string.s079);
        else
         {
          task.comment = AppUtil.getString(R.string.s035); if (message != null && message.length() != 0)
           {
            int indx1 = message.lastIndexOf("(");
            int indx2 = indx1 >= 0 ? message.indexOf(")", indx1) : -1;
            task.comment += (indx2 > indx1 ? (" (" + message.substring(indx1 + 1, indx2) + ")") : "");
           }
         }


        task.state = 4;
        file = null;
       }

      break;
     }

    if (file != null || channel != null)
     {
      // A category of -1 is replaced by one derived from the file name.
      if (task.category == -1) task.category = AppUtil.fileCategory(task.fileName);
      // With no known size, a state-5 chunk runs on its own thread. This thread polls every 250 ms
      // until the part is cleared, its state changes, or the state leaves 1.
      if (task.sizeBytes == 0)
       {
        task.activePart = new Chunk();
        task.activePart.state = 5;
        task.activePart.index = 0;
        task.activePart.start = 0;
        task.activePart.position = 0;
        task.activePart.end = 255;

        updateNotification();

        // If the probe thread cannot start, the task fails with s063 and activePart is null, so
        // the polling loop below is skipped.
        try { new ChunkThread(task, this, task.activePart).start(); } catch (Throwable ex)
         {
          task.comment = AppUtil.getString(R.string.s063);
          task.state = 4;
          task.activePart = null;
          closeStreams();
         }

        if (task.activePart != null)
         {
          while (true)
           {
            AppUtil.sleep(250);
            if (task.state != 1)
             {
              // Leaving state 1 marks the part state 0 and forgets any size found.
              if (task.activePart != null) task.activePart.state = 0;
              task.sizeBytes = 0;
              closeStreams();
              break;
             }

            // The network mode is refreshed on every 250 ms poll while the size is still unknown.
            task.updateNetworkMode();
            if (task.activePart == null || task.activePart.state != 5) break;
           }

          // After the probe, the network mode and the active part are cleared whatever the
          // outcome.
          task.networkMode = 0;
          task.activePart = null;
         }
       }

      updateNotification();
      // The value 4294967296 is 2^32 bytes. Sizes at or above it show the NOTE_BIGSIZE note.
      if (task.sizeBytes >= 4294967296L) ANote.show("NOTE_BIGSIZE");
     }

    // The size step may change task.fileName. For local files the handle is reopened under the new
    // name, and an empty file left under the old name is deleted.
    if (file != null && name.compareToIgnoreCase(task.fileName) != 0)
     {
      try
       {
        try { file.close(); } catch (Throwable ignored) {}
        // The old file is deleted only when it is empty, so any data already written under the old
        // name is kept.
        if (localFile.exists() && localFile.length() == 0) localFile.delete();
        task.path = ""; localFolder = new File(HostRegistry.resolvePath(task)); localFolder.mkdirs();
        localFile = new File(localFolder, task.fileName); file = new RandomAccessFile(localFile, "rw");
        task.path = localFile.getAbsolutePath();
        task.existingBytes = localFile.length();
       }
      catch (Throwable ex)
       {
        task.comment = AppUtil.getString(R.string.s035);
        task.state = 4;
        file = null;
       }
     }


    // Space is reserved only for an open target larger than 10 MiB (10,485,760 bytes) that has
    // more than one part, when the preference is on, with no chunks yet and nothing on disk.
    if ((file != null || channel != null) & task.sizeBytes > 10 * 1024 * 1024 && HostRegistry.resolvePartCount(task) > 1 && Pref.preallocate == true && task.chunks.count() == 0 && task.existingBytes == 0)
     {
      // When AppUtil.freeSpace is below sizeBytes, the task fails with s057 before any byte
      // is reserved.
      if ((file != null || channel != null) && AppUtil.freeSpace(task.treeUri, task.path) < task.sizeBytes)
       {
        task.comment = AppUtil.getString(R.string.s057);
        task.state = 4;
        closeStreams();
       }
      else
       {
//      Reserves the space on disk by writing a single byte at the end of each block.
        byte[] buffer = new byte[1]; task.hashedBytes = 0;
        task.workState = 2; updateNotification();
        // blockSize starts at 0x48000 (294,912 bytes). It grows by 0x8000 (32,768) on each step
        // whose previous write took under 8 ms, up to 0x2d8000 (2,981,888). Since elapsed starts
        // at 0, the first step already uses 327,680. hashedBytes serves as the progress counter.
        long blockSize = 0x48000; long lastPosition = task.sizeBytes - 1;
        long elapsed = 0;

        while (true)
         {
          if (task.hashedBytes == lastPosition) break;
          if (elapsed < 8 && blockSize < 0x2d8000) blockSize += 0x8000;
          // The offset is clamped to the last byte, so the final write lands exactly on sizeBytes
          // - 1 and the check at the top ends the loop. For example, with a size of 20,000,000,
          // the last offset is 19,999,999.
          task.hashedBytes += blockSize; if (task.hashedBytes > lastPosition) task.hashedBytes = lastPosition;
          try
           {
            elapsed = SystemClock.elapsedRealtime();
            if (file != null)
             {
              file.seek(task.hashedBytes);
              file.write(buffer, 0, 1);
             }
            else if (channel != null)
             {
              channel.position(task.hashedBytes);
              channel.write(ByteBuffer.wrap(buffer, 0, 1));
             }
            elapsed = SystemClock.elapsedRealtime() - elapsed;
           }
          catch (Throwable ex) { task.comment = AppUtil.getString(R.string.s035); task.state = 4; }

          // There is a 12 ms pause between writes. Any state other than 1 deletes the partly
          // reserved file, closes the target and stops.
          if (task.state == 1) AppUtil.sleep(12);
          else
           {
            task.workState = 4;
            if (localFile != null) localFile.delete();
            else if (dFile != null) dFile.delete();
            closeStreams();
            break;
           }
         }

        // workState returns to 0 after either outcome.
        task.workState = 0;
       }
     }


    if (file != null || channel != null)
     {
      // A fresh task gets one open-ended chunk (end -1), which writeChunk never marks complete by
      // position. A task that already has chunks resumes them instead, and a resume count of 0
      // fails it with s063.
      if (task.chunks.count() == 0)
       {
        Chunk chunk = new Chunk();
        chunk.state = 1;
        chunk.index = 0;
        chunk.start = 0;
        chunk.position = task.existingBytes;
        chunk.end = -1;

        task.downloaded = task.existingBytes;
        task.chunks.add(chunk);

        try { new ChunkThread(task, this, chunk).start(); } catch (Throwable ex)
         {
          task.comment = AppUtil.getString(R.string.s063);
          task.state = 4;
          task.chunks.clear();
          closeStreams();
         }
       }
      else if (task.chunks.resume(this) == 0) { task.comment = AppUtil.getString(R.string.s063); task.state = 4; closeStreams(); }
     }


    if (file != null || channel != null)
     {
      task.startedTime = System.currentTimeMillis();

      // oldAtStart and oldAtLast are the session baselines for the averages, and oldBytes is the
      // per-pass baseline.
      long oldTime;
      long newTime = SystemClock.elapsedRealtime();
      long oldBytes = task.downloaded;
      long oldAtLast = task.timeElapsed;
      long oldAtStart = task.downloaded;
      task.lastRetryBytes = 0; task.retryStep = 2;
      ArrayList<Long> speedPieces = new ArrayList<>();

      while (true)
       {
        // Each pass refreshes the notification, sleeps a second, checks the running limit and
        // updates the chunks. When Back.running is false, the chunks stop and run() returns,
        // skipping all the finishing steps below.
        updateNotification(); AppUtil.sleep(1000); ItemList.onRunningLimitChanged();
        task.chunks.update(this); if (Back.running == false) { task.chunks.stop(); closeStreams(); releaseLocks(); return; }

        oldTime = newTime;
        newTime = SystemClock.elapsedRealtime();
        task.timeElapsed += newTime - oldTime;
        task.downloaded = task.chunks.totalDownloaded();

        long bytesLast;
        long difLast;
        long difStart;
        long timeLast;

        // If the total drops below the previous sample, both byte baselines reset to 0 so the
        // differences stay non-negative.
        if (task.downloaded < oldBytes) oldBytes = oldAtStart = 0;
        bytesLast = task.downloaded - oldBytes;
        difStart = task.downloaded - oldAtStart;
        timeLast = task.timeElapsed - oldAtLast;
        oldBytes = task.downloaded;

        // With no size, speed is the session average. With a size, speed comes from the last
        // interval, and time left extrapolates the session average. For example, 40,000,000 bytes
        // over 20,000 ms with 60,000,000 remaining gives 60,000,000 × 20,000 / 40,000,000 = 30,000
        // ms.
        if (task.sizeBytes == 0)
         {
          if (timeLast != 0) task.speed = difStart * 1000 / timeLast;
         }
        else
         {
          if ((difLast = newTime - oldTime) != 0) task.speed = bytesLast * 1000 / difLast;
          if (difStart != 0) task.timeLeft = (task.sizeBytes - task.downloaded) * timeLast / difStart;
         }


        // Smoothing averages up to the nine most recent samples, because the oldest is dropped
        // when a tenth arrives. For example, samples of 100, 200 and 300 give 200.
        if (Pref.smoothSpeed == true)
         {
          speedPieces.add(task.speed);

          if (speedPieces.size() > 9)
           {
            speedPieces.remove(0);
           }

          long summary = 0;
          for (Long val : speedPieces) summary += val;
          task.speed = summary / speedPieces.size();
         }

        long oldTime2 = SystemClock.elapsedRealtime();

        // This loop holds while the state is 1 and updateNetworkMode returns nonzero. Refreshing
        // newTime here keeps the waiting seconds out of timeElapsed on the next outer pass.
        while (task.state == 1)
         {
          if (task.updateNetworkMode() == 0) break;
          // A pause needs mode 3 or 4, one of the three pause preferences, and more than 60,000 ms
          // spent in this loop. The state becomes 0 even when none of the three checks below sets
          // a flag.
          if ((task.networkMode == 3 || task.networkMode == 4) && (Pref.pauseOnMobile == true && HostRegistry.isPauseOffWifi(task) || Pref.pauseOnNoWifi == true && Pref.wifiDelay != 0 || Pref.pauseOnLowBattery == true && Pref.batteryDelay != 0) && SystemClock.elapsedRealtime() - oldTime2 > 60 * 1000)
           {
            if (Pref.pauseOnMobile == true && HostRegistry.isPauseOffWifi(task) == true && AppUtil.isWifiConnected() == false) task.pausedOnMobile = true;
            else if (Pref.pauseOnNoWifi == true && Pref.wifiDelay != 0 && AppUtil.isMobileConnected() == false) task.pausedOnNoWifi = true;
            else if (Pref.pauseOnLowBattery == true && Pref.batteryDelay != 0 && task.isOverSizeLimit() == true && AppUtil.isWifiConnected() == false) task.pausedOnLowBattery = true;

            task.state = 0;
           }

          updateNotification(); ItemList.onRunningLimitChanged(); AppUtil.sleep(1000); newTime = SystemClock.elapsedRealtime();
         }


        // Retrying applies only when the host allows it, the task has failed, the size is known
        // and some bytes are down.
        if (HostRegistry.isRetryFailed(task) == true && task.state == 4 && task.sizeBytes != 0 && task.downloaded != 0)
         {
          // Progress since the previous retry resets retryStep to 2, so the back-off restarts at 8
          // seconds.
          if (task.lastRetryBytes != task.downloaded)
           {
            task.lastRetryBytes = task.downloaded;
            task.retryStep = 2;

            // The message is shown only when bytes were gained since the previous retry.
            AppUtil.showMessage(AppUtil.getString(R.string.s206) + " 8 " + AppUtil.getString(R.string.s223) + " " + task.fileName, false);
           }


          if (task.retryStep != 5)
           {
            task.retryStep++;
            // Each pass raises retryStep by one and waits 2^retryStep seconds. Starting from 2, the
            // waits are 8, 16 and 32 seconds, and retrying stops once retryStep reaches 5.
            task.retryWait = (int)(Math.pow(2, task.retryStep));
            // Mode 1 with state 1 makes updateNotification show the retryWait countdown.
            task.networkMode = 1;
            task.state = 1;

            while (true)
             {
              updateNotification(); ItemList.onRunningLimitChanged(); AppUtil.sleep(1000); newTime = SystemClock.elapsedRealtime();
              // This counts down retryWait one-second sleeps and leaves early when the state
              // changes.
              if (--task.retryWait != 0 && task.state == 1) continue;
              break;
             }

            task.networkMode = 0;
            // After the countdown, if the state is still 1, the chunks resume, and a count of 0
            // fails the task. Once retryStep is 5, the task stays in state 4 and the check below
            // ends the loop.
            if (task.state == 1 && task.chunks.resume(this) == 0) { task.comment = AppUtil.getString(R.string.s063); task.state = 4; }
           }
         }

        // Any state other than 1 ends the loop. For a known size, the final speed is recomputed as
        // the session average.
        if (task.state != 1)
         {
          task.networkMode = 0;
          if (task.sizeBytes != 0 && timeLast != 0) task.speed = difStart * 1000 / timeLast;
          task.chunks.stop();
          closeStreams();
          break;
         }
       }
     }


//      Проверка подлинности закачанного файла.
    if (task.state == 2)
     {
      // The hash checks set workState 1 for the notification, so the previous work state is saved
      // here and restored after them.
      int oldWorkState = task.workState;
      // An empty expected hash skips the comparison, and a mismatch fails the task.
      if (task.expectedMd5.length() != 0)
       {
        task.workState = 1; updateNotification();
        String hash = task.computeHash("MD5");
        // An empty computed hash does not fail the task. Only a non-empty mismatch sets s713 and
        // state 4.
        if (hash.length() != 0 && task.expectedMd5.compareToIgnoreCase(hash) != 0) { task.comment = AppUtil.getString(R.string.s713); task.state = 4; }
       }
      if (task.expectedSha1.length() != 0)
       {
        task.workState = 1; updateNotification();
        String hash = task.computeHash("SHA-1");
        if (hash.length() != 0 && task.expectedSha1.compareToIgnoreCase(hash) != 0) { task.comment = AppUtil.getString(R.string.s713); task.state = 4; }
       }
      task.workState = oldWorkState;
     }


    // afterDownload runs for every outcome that reaches this point, including pause and failure.
    task.afterDownload();


    if (task.state == 2 || task.state == 4)
     {
      updateNotification();
      AppUtil.showMessage(task.comment + " " + task.fileName, task.state == 4);

      // The finish delay and limit come from the success or failure preferences. They are skipped
      // only when ownExtraOptions, clearFlagB and checkHash are all true.
      if (task.ownExtraOptions == false || task.clearFlagB == false || task.checkHash == false)
       {
        if (task.state == 2) { AppUtil.setFinishDelay(Pref.successDelay); AppUtil.setFinishLimit(Pref.successLimit); }
        else { AppUtil.setFinishDelay(Pref.failDelay); AppUtil.setFinishLimit(Pref.failLimit); }
       }


      // With useMainSlot on, successes are recorded. With it off, failures are recorded.
      if (Pref.useMainSlot && task.state == 2) Main.lastSuccess = task;
      else if (!Pref.useMainSlot && task.state == 4) Main.lastError = task;
     }

    if (task.state == 2)
     {
      Pref.setSuccessCount(Pref.successCount() + 1);
      // onFinished is called only for local files, that is, when no tree URI is set.
      if (task.treeUri.length() == 0) AppUtil.onFinished(task, true);

      // Opening the file takes precedence over the notification. Removal and flag clearing are
      // decided independently of both.
      if (HostRegistry.isOpenWhenDone(task)) task.openFile();
      else if (HostRegistry.isNotifyWhenDone(task)) task.showNotification();
      if (HostRegistry.isRemoveWhenDone(task)) task.discard();
      // Flags are cleared only when ItemList.countType(1) plus ItemList.countType(3) is zero.
      if ((HostRegistry.isClearFlagA(task) || HostRegistry.isClearFlagB(task) || HostRegistry.isClearFlagC(task)) && ItemList.countType(1) + ItemList.countType(3) == 0)
       {
        if (HostRegistry.isClearFlagA(task)) AppUtil.setFlagA(false);
        if (HostRegistry.isClearFlagB(task)) AppUtil.setFlagB(false);
        if (HostRegistry.isClearFlagC(task)) AppUtil.flagC = false;
       }
     }

    Back.stage = 8; Back.substage = 2;
    // activateFirst is skipped only when workState is 5.
    if (task.workState != 5) ItemList.activateFirst();

    // An empty file left on either target is deleted. Downloaded or reserved content is kept.
    if (localFile != null && localFile.exists() == true && localFile.length() == 0) localFile.delete();
    if (dFile != null && dFile.exists() == true && dFile.length() == 0) dFile.delete();


    task.finishedTime = System.currentTimeMillis();
    releaseLocks();
   }


  /**
   * Closes whichever handles are open and ignores close errors. It then nulls all three, so later
   * file != null || channel != null checks treat the target as closed.
   */
  private void closeStreams()
   {
    if (file != null) try { file.close(); } catch (Throwable ignored) {}
    if (channel != null) try { channel.close(); } catch (Throwable ignored) {}
    if (descriptor != null) try { descriptor.close(); } catch (Throwable ignored) {}

    file = null;
    channel = null;
    descriptor = null;
   }


  /**
   * Set by run() and read by writeChunk on chunk threads. They are null before opening and after
   * closeStreams.
   */
  public RandomAccessFile file;
  public FileChannel channel;
  public ParcelFileDescriptor descriptor;


  /**
   * Each seek and write pair is synchronized on the shared handle, so chunk threads cannot move
   * the position between another thread's seek and its write. It returns false, without advancing
   * position, when no target is open or the write throws.
   */
  public final boolean writeChunk(Chunk part, byte[] bytes, int count)
   {
    try
     {
      if (file != null)
       {
        synchronized (file)
         {
          file.seek(part.position);
          file.write(bytes, 0, count);
         }
       }
      else if (channel != null)
       {
        synchronized (channel)
         {
          channel.position(part.position);
          channel.write(ByteBuffer.wrap(bytes, 0, count));
         }
       }
      else return false;
     }
    catch (Throwable ignored) { return false; }

    part.position += count;

    // end is inclusive. With start 0 and end 255, writing 256 bytes leaves position at 256; 255 >=
    // 255 marks the part state 2 and sets position back to end.
    if (part.end != -1 && part.position - 1 >= part.end)
     {
      part.position = part.end;
      part.state = 2;
      task.comment = AppUtil.getString(R.string.s058);
     }

    return true;
   }


  /**
   * The isHeld checks make a second call, or a call after a failed acquire, do nothing.
   */
  private void releaseLocks()
   {
    if (wifiLock != null) { try { if (wifiLock.isHeld()) wifiLock.release(); } catch (Throwable ignored) {} }
    if (wakeLock != null) { try { if (wakeLock.isHeld()) wakeLock.release(); } catch (Throwable ignored) {} }
   }


  /**
   * The cached start-icon builder is reused for the waiting and running states, while the other
   * states build a fresh one. text is a reused buffer that is cleared on each update.
   */
  private NotificationCompat.Builder notificationBuilder;
  private StringBuilder text = new StringBuilder();


  /**
   * Returns null on any failure, so every caller checks the builder before using it.
   */
  private static NotificationCompat.Builder createNotification(int smallIcon)
   {
    NotificationCompat.Builder value = null;

    try
     {
      AppUtil.ensureChannel();
      value = new NotificationCompat.Builder(AppUtil.context, AppUtil.CHANNEL_ID).setColor(0xff66aa11).setShowWhen(false).setSmallIcon(smallIcon).setContentIntent(AppUtil.contentIntent).setOnlyAlertOnce(true);
     }
    catch (Throwable ignored) {}

    return value;
   }


  private void updateNotification()
   {
    // Nothing is posted when notifications are off or when both quiet preferences are on.
    if (Pref.notificationsEnabled == false || Pref.quietWhenIdle == true && Pref.quietWhenHidden == true) return;
    int startIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.stat_white_start : R.drawable.stat_start;
    if (task.notificationBuilder == null) task.notificationBuilder = notificationBuilder = createNotification(startIcon);
    // While Main is both hidden and paused, the task's builder is cleared and no notification is
    // posted.
    if (Main.hidden == true && Main.paused == true) task.notificationBuilder = null;
    if (task.notificationBuilder == null) return;

    text.setLength(0);


    // The branches are checked in order: work state, network wait, state-5 part, failure, success,
    // running. The first match decides the icon and the text.
    if (task.workState == 1 || task.workState == 2)
     {
      task.notificationBuilder = createNotification(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.stat_white_card : R.drawable.stat_card);
      if (task.notificationBuilder != null) { task.notificationBuilder.setOngoing(true); task.notificationBuilder.setProgress(0, 0, true); }
      text.append(AppUtil.getString(task.workState == 1 ? R.string.s712 : R.string.s059));
     }
    else if (task.state == 1 && task.networkMode != 0)
     {
      if (notificationBuilder == null) notificationBuilder = createNotification(startIcon);
      task.notificationBuilder = notificationBuilder;
      if (task.notificationBuilder != null) { task.notificationBuilder.setOngoing(true); task.notificationBuilder.setProgress(0, 0, true); }


      switch (task.networkMode)
       {
        case 1: text.append(AppUtil.getString(R.string.s206)).append(" ").append(task.retryWait).append(" ").append(AppUtil.getString(R.string.s223)); break;
        case 2: text.append(AppUtil.getString(R.string.s053)); break;
        case 3: text.append(AppUtil.getString(R.string.s738)); break;
        case 4: text.append(AppUtil.getString(R.string.s739)); break;
       }
     }
    else if (task.state == 1 && task.activePart != null)
     {
      task.notificationBuilder = createNotification(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.stat_white_info : R.drawable.stat_info);
      if (task.notificationBuilder != null) { task.notificationBuilder.setOngoing(true); task.notificationBuilder.setProgress(0, 0, true); }
      text.append(AppUtil.getString(R.string.s052));
     }
    else if (task.state == 4)
     {
      task.notificationBuilder = createNotification(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.draw_error : R.drawable.stat_error);
      if (task.notificationBuilder != null)
       {
        task.notificationBuilder.setColor(0xffe53935);
        task.notificationBuilder.setShowWhen(true); task.notificationBuilder.setWhen(System.currentTimeMillis());
        task.notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
       }
      text.append(task.comment);
     }
    else if (task.state == 2)
     {
      task.notificationBuilder = createNotification(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? R.drawable.draw_success : R.drawable.stat_success);
      if (task.notificationBuilder != null)
       {
        task.notificationBuilder.setShowWhen(true); task.notificationBuilder.setWhen(System.currentTimeMillis());
        // Tapping the success notification sends the file name to ReceiverOpen. The request code
        // is the notification id, so each task has its own PendingIntent, and FLAG_IMMUTABLE is
        // added from M onward.
        task.notificationBuilder.setContentIntent(PendingIntent.getBroadcast(AppUtil.context, task.notificationId, new Intent(AppUtil.context, ReceiverOpen.class).putExtra("name", task.fileName), PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        try { task.notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS); task.notificationBuilder.setAutoCancel(true); } catch (Throwable ignored) {}
       }


      if (Pref.showSizeDone == true || Pref.showSizeTotal == true)
       {
        text.append("  |  ");
        text.append(AppUtil.formatSize(task.sizeBytes != 0 ? task.sizeBytes : task.chunks.totalDownloaded()));
       }
      if (Pref.showSpeed == true) { text.append("  |  "); text.append(AppUtil.formatSpeed(task.speed)); }
      if (Pref.showTimeElapsed == true || Pref.showTimeLeft == true) { text.append("  |  "); text.append(AppUtil.formatTime(task.timeElapsed)); }

      // This removes the leading five-character "  |  " separator. When nothing was appended, the
      // buffer is empty and delete removes nothing.
      text.delete(0, 5);
     }
    else if (task.state == 1)
     {
      if (notificationBuilder == null) notificationBuilder = createNotification(startIcon);
      task.notificationBuilder = notificationBuilder;
      if (task.notificationBuilder != null)
       {
        task.notificationBuilder.setOngoing(true);
        if (task.sizeBytes == 0) task.notificationBuilder.setProgress(0, 0, true);
        else
         {
          // Progress is given in KiB so the values fit an int. For example, 3 GiB becomes
          // 3,145,728.
          try { task.notificationBuilder.setProgress((int)(task.sizeBytes / 1024), (int)(task.downloaded / 1024), false); }
          catch (Throwable ignored) {}
         }
       }


      if (Pref.showPercent == true && task.sizeBytes != 0)
       {
        try { text.append("  |  "); text.append(AppUtil.formatPercent(task)); text.append("%"); }
        catch (Throwable ignored) {}
       }
      if (Pref.showSizeDone == true) { text.append("  |  "); text.append(AppUtil.formatSize(task.chunks.totalDownloaded())); }
      // When both are shown, the total follows the done size after a "/".
      if (Pref.showSizeTotal == true && task.sizeBytes != 0) { text.append(Pref.showSizeDone == true ? "/" : "  |  "); text.append(AppUtil.formatSize(task.sizeBytes)); }
      if (Pref.showSpeed == true) { text.append("  |  "); text.append(AppUtil.formatSpeed(task.speed)); }
      if (Pref.showTimeElapsed == true) { text.append("  |  "); text.append(AppUtil.formatTime(task.timeElapsed)); }
      if (Pref.showTimeLeft == true && task.sizeBytes != 0) { text.append(Pref.showTimeElapsed == true ? "/" : "  |  "); text.append(AppUtil.formatTime(task.timeLeft)); }

      text.delete(0, 5);
     }


    // Posting happens only while Back.running is true. From N on, the status is the title.
    if (Back.running == true && task.notificationBuilder != null)
     {
      try
       {
        AppUtil.ensureChannel();
        // Before N, the file name is the title and the status is the text. From N on, the status is
        // the title and the file name is the subtext.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) task.notificationBuilder.setContentTitle(task.fileName).setContentText(text);
        else task.notificationBuilder.setSubText(task.fileName).setContentTitle(text);
        AppUtil.notificationManager.notify(task.notificationId, task.notificationBuilder.build());
       }
      catch (Throwable ignored) {}
     }
   }


 }
