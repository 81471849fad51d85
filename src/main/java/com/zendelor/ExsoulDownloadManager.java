/*
 * Runs one download and records it. doStart adds a history row and registers a receiver for cancel
 * broadcasts before showing a notification. A worker thread then fetches the URL with Apache
 * HttpClient, sending WebView cookies and the item's user agent, and streams the body to the
 * item's path while broadcasting progress. When it finishes, images and videos are registered with
 * MediaStore, and the final status and size go back to history and out as a broadcast. The thread
 * and receiver share m_item and m_httpClient; a cancel shuts down the client's connections, which
 * makes the pending read fail.
 */
package com.zendelor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class ExsoulDownloadManager {
  /**
   * Broadcast actions; their intents carry the history number as "no", plus "progress", "status"
   * and "file_size" where relevant.
   */
  public static final String BROADCAST_DOWNLOAD_CANCELED = "com.zendelor.downloadmanager.download_canceled";
  public static final String BROADCAST_LIST_STARTED = "com.zendelor.downloadmanager.list_started";
  public static final String BROADCAST_LIST_PROGRESS_CHANGED =
    "com.zendelor.downloadmanager.list_progress_changed";
  public static final String BROADCAST_LIST_FINISHED =
    "com.zendelor.downloadmanager.list_finished";

  public static final int STATUS_DOWNLOADING = 0;
  public static final int STATUS_COMPLETE = 100;
  public static final int STATUS_CANCELED = 5;
  public static final int STATUS_ERROR = -1;

  ExsoulActivity m_activity;
  DownloadItem m_item;
  NotificationManager m_nm;
  DefaultHttpClient m_httpClient;
  DownloadManagerReceiver m_receiver;

  public ExsoulDownloadManager(ExsoulActivity activity, DownloadItem item) {
    m_activity = activity;
    m_item = item;
    m_nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Any exception becomes 0, which doStart treats as a signal not to start the download.
   */
  private int addHistory() {
    int no = 0;
    try {
      no = doAddHistory();
    } catch (Exception e) {}

    return no;
  }

  /**
   * Closes the database on both the success and failure paths, and broadcasts LIST_STARTED only
   * for a positive row number.
   */
  private int doAddHistory() {
    DownloadItem item = m_item;
    DownloadHistoryDatabaseHelper db;
    SQLiteDatabase writableDB;
    db = new DownloadHistoryDatabaseHelper(m_activity);
    try {
      writableDB = db.getWritableDatabase();
    } catch (Exception e) {
      return 0;
    }

    int no = 0;
    try {
      no = db.addDownloadHistory(writableDB, item.getFilePath(),
                                 item.getMimeType(), item.getCd(), 0,
                                 item.getStatus(), item.getUrl(),
                                 item.getDate());
    } catch (Exception e) {
      writableDB.close();
      return 0;
    }
    writableDB.close();

    if (no > 0) {
      Intent broadcastIntent = new Intent(BROADCAST_LIST_STARTED);
      broadcastIntent.putExtra("no", no);
      m_activity.sendBroadcast(broadcastIntent);
    }

    return no;
  }

  /**
   * Stores the item's status and byte size in row no; LIST_FINISHED is sent only when the update
   * succeeded, and database failures are silent.
   */
  private void doUpdateHistory(int no) {
    DownloadItem item = m_item;
    DownloadHistoryDatabaseHelper db;
    SQLiteDatabase writableDB;
    db = new DownloadHistoryDatabaseHelper(m_activity);
    try {
      writableDB = db.getWritableDatabase();
    } catch (Exception e) {
      return;
    }

    try {
      db.updateHistory(writableDB, no, item.getStatus(), item.getFileSize());
    } catch (Exception e) {
      writableDB.close();
      return;
    }
    writableDB.close();

    Intent broadcastIntent = new Intent(BROADCAST_LIST_FINISHED);
    broadcastIntent.putExtra("status", item.getStatus());
    broadcastIntent.putExtra("file_size", item.getFileSize());
    broadcastIntent.putExtra("no", no);
    m_activity.sendBroadcast(broadcastIntent);
  }

  /**
   * The mkdirs result is ignored; if creation fails, opening the output stream in saveDownloadData
   * throws and the status becomes error.
   */
  private void makeDownloadDir() {
    File dlDir = new File(ExsoulDownloadHelper.getDownloadDir(m_activity));
    if (!dlDir.exists()) {
      dlDir.mkdirs();
    }
  }

  /**
   * fileSize is in kilobytes (doStart divides the content length by 1024), and zero means unknown.
   * The method closes in in all cases and returns the final status code.
   */
  final int saveDownloadData(InputStream in, int fileSize) {
    OutputStream out = null;
    File file = null;
    int status = STATUS_COMPLETE;

    try {

      makeDownloadDir();

      int prevProgress = -1;
      file = new File(m_item.getFilePath());
      out = new FileOutputStream(file);

      // Reads in 10 KB chunks.
      byte[] b = new byte[1024 * 10];
      long count = 0;
      int len;
      int no = m_item.getNo();
      while (true) {
        len = in.read(b);

        // when download is finished. (EOF)
        if (-1 == len) {
          break;
        }

        out.write(b, 0, len);

        count += len;
        int progress = -1;
        if (fileSize != 0) {
          // Example: with fileSize 512 and 262144 bytes written, 262144/1024/512*100 gives 50.
          // With fileSize 0, progress stays -1 and is never broadcast.
          progress = (int) (((double) count / 1024 / fileSize) * 100);
        }

        // prevProgressと比較して3%を超えて変化していたら、
        // ブロードキャストを送る
        if(progress - prevProgress > 3) {
          // The first broadcast needs progress of at least 3, since 3 minus the starting -1 is 4.
          prevProgress = progress;
          Intent broadcastIntent = new Intent(BROADCAST_LIST_PROGRESS_CHANGED);
          broadcastIntent.putExtra("progress", progress);
          broadcastIntent.putExtra("no", no);
          m_activity.sendBroadcast(broadcastIntent);
        }
      }

    } catch (SocketException e) {
      // A connection shut down by the cancel receiver usually surfaces here; the partial file is
      // kept.
      status = STATUS_CANCELED;
    } catch (Exception e) {
      // A connection cut by a cancel may end the read with another I/O error than SocketException.
      if (m_item.getStatus() == STATUS_CANCELED) {
        status = STATUS_CANCELED;
      } else {
        // Only a real error deletes the partial file; a canceled download leaves it on disk.
        status = STATUS_ERROR;
        if (file != null) {
          file.delete();
        }
      }
    } finally {
      // Errors from close are swallowed so the status computed above is still returned.
      if (out != null) {
        try {
          out.close();
        } catch (Throwable t) {}
      }
      if (in != null) {
        try {
          in.close();
        } catch (Throwable t) {}
      }
    }

    // Only complete downloads are added to MediaStore: images by the item's flag, otherwise videos
    // by a "video/" MIME prefix, with DATA set to the file path; other types are not registered.
    if (status == STATUS_COMPLETE) {
      ContentResolver cr = m_activity.getContentResolver();
      if (m_item.getIsImage()) {
        ContentValues media = new ContentValues(7);
        media.put(MediaStore.Images.Media.TITLE, m_item.getFileName());
        media.put(MediaStore.Images.Media.DISPLAY_NAME, m_item.getFileName());
        media.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        media.put(MediaStore.Images.Media.MIME_TYPE, m_item.getMimeType());
        media.put(MediaStore.Images.Media.DATA, m_item.getFilePath());
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
      } else if (m_item.getMimeType().startsWith("video/")) {
        ContentValues media = new ContentValues(7);
        media.put(MediaStore.Video.Media.TITLE, m_item.getFileName());
        media.put(MediaStore.Video.Media.DISPLAY_NAME, m_item.getFileName());
        media.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        media.put(MediaStore.Video.Media.MIME_TYPE, m_item.getMimeType());
        media.put(MediaStore.Video.Media.DATA, m_item.getFilePath());
        cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media);
      }
    }
    return status;
  }

  /**
   * Always posts with id 0, so each call replaces the previous notification. The icon shows
   * downloading only for STATUS_DOWNLOADING and done for every other status.
   */
  final void showNotification() {
    int smallIconId;
    int status = m_item.getStatus();
    String title = Utility.getDownloadStatusString(m_activity, status, 0);
    if (status == STATUS_DOWNLOADING) {
      smallIconId = android.R.drawable.stat_sys_download;
    } else {
      smallIconId = android.R.drawable.stat_sys_download_done;
    }

    NotificationCompat.Builder builder;
    builder = new NotificationCompat.Builder(m_activity)
        .setAutoCancel(true)
        .setContentTitle("Jelly Browser")
        .setContentText(title)
        .setSmallIcon(smallIconId);
    NotificationManagerCompat.from(m_activity).notify(0, builder.build());
  }

  /**
   * Takes the size from the file on disk in bytes, cast to int; a deleted or missing file gives 0,
   * since File.length returns 0 then.
   */
  final void updateHistory(int no) {
    File file = new File(m_item.getFilePath());
    m_item.setFileSize((int)file.length());
    doUpdateHistory(no);
  }

  /**
   * The receiver is registered before the worker thread starts, and the history number is fixed in
   * the final variable no for the thread to use.
   */
  public void doStart() {
    final int no = addHistory();
    // No history row means no number to match cancels or progress against, so nothing is started.
    if (no == 0) {
      return;
    }
    m_item.setNo(no);

    m_receiver = new DownloadManagerReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction(BROADCAST_DOWNLOAD_CANCELED);
    m_activity.registerReceiver(m_receiver, filter);

    showNotification();

    final Handler handler = new Handler();
    new Thread(null, new Runnable() { public void run() {
      try {

        m_httpClient = new DefaultHttpClient();

        // set connection timeout
        HttpParams params = m_httpClient.getParams();
        // A 5-second limit applies to opening the connection only.
        HttpConnectionParams.setConnectionTimeout(params, 5000 /*milliseconds*/);

        String userAgent = m_item.getUserAgent();
        // An empty user agent leaves the library's default in place.
        if (userAgent.length() > 0) {
          params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }

        HttpGet request = new HttpGet(m_item.getUrl());
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies come from the WebView CookieManager so the request carries the browser's session
        // for that URL.
        String cookies = cookieManager.getCookie(m_item.getUrl());
        request.setHeader("cookie", cookies);
        HttpResponse response = m_httpClient.execute(request);
        // An error status carries the server's error page, which is not the file asked for.
        if (response.getStatusLine().getStatusCode() >= 400) {
          throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
        }

        long length = response.getEntity().getContentLength();
        // Content length in whole kilobytes, truncated; an unknown length of -1 gives 0, which
        // turns off progress reporting.
        int fileSize = (int)(length / 1024);

        InputStream in = response.getEntity().getContent();

        int status = saveDownloadData(in, fileSize);
        // The HTTP error thrown above and any other exception land in the catches below: a
        // SocketException as canceled, anything else as error.
        m_item.setStatus(status);

      } catch (SocketException e) {
        m_item.setStatus(STATUS_CANCELED);
      } catch (Exception e) {
        m_item.setStatus(STATUS_ERROR);
      } finally {
        // close connection, also when the request or the saving failed
        if (m_httpClient != null) {
          // Shutdown is synchronized on the client, as in the receiver, so the two shutdown calls
          // do not run at the same time.
          synchronized(m_httpClient) {
            m_httpClient.getConnectionManager().shutdown();
          }
        }

        // Clears any notification posted with the URL's hash as id, then posts the final status.
        m_nm.cancel(m_item.getUrl().hashCode());
        showNotification();

        // Runs after the status is final, so the history and the LIST_FINISHED broadcast carry the
        // outcome and the file's byte size.
        updateHistory(no); // in thread

        try {
          // Failures to unregister are ignored so the thread can end normally.
          m_activity.unregisterReceiver(m_receiver);
        } catch (Exception e) {}

      }
    }}, "DownloadManager").start();
  }

  /**
   * Handles cancel broadcasts for one manager, locking on its item while checking and changing the
   * status.
   */
  static class DownloadManagerReceiver extends BroadcastReceiver {
    final ExsoulDownloadManager manager;

    DownloadManagerReceiver(ExsoulDownloadManager manager) {
      this.manager = manager;
    }

    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      synchronized(manager.m_item) {
        DownloadItem item = manager.m_item;
        // Acts only when "no" matches this item and it is still downloading, so cancels for other
        // downloads or late ones are ignored; the default 0 never matches because doStart requires
        // a nonzero number.
        if (action.equals(BROADCAST_DOWNLOAD_CANCELED)) {
          int no = intent.getIntExtra("no", 0);
          if (no == item.getNo() &&
              item.getStatus() == STATUS_DOWNLOADING) {
            item.setStatus(STATUS_CANCELED);
            if (manager.m_httpClient != null) {
              synchronized(manager.m_httpClient) {
                // Shutting down the connections makes the read in saveDownloadData fail, which
                // ends the loop as a cancel.
                manager.m_httpClient.getConnectionManager().shutdown();
              }
            }
          }
        }
      }
    }
  }
}
