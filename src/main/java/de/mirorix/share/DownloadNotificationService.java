/*
 * Waits for one DownloadManager download to finish and then tells the user. On success it posts a
 * notification that opens the file as a PDF; on failure it shows a toast; in both cases it stops
 * itself. DownloadPdfActivity starts it with the download id as a long extra. Each start registers
 * a fresh completion receiver in place of any earlier one, and onDestroy unregisters it, so only
 * the most recently passed id is watched.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.mirorix.alpregio.Bodenseeteam.R;

public class DownloadNotificationService extends Service {
  /**
   * Extra key for the id returned by DownloadManager.enqueue.
   */
  public static final String KEY_ENQUEUE = "ENQUEUE";
  
  /**
   * A fixed id, so a new success notification replaces one that is still shown.
   */
  private static final int NOTIFICATION_ID = 999;
  private static final int REQUEST_CODE = 1;
  private DownloadManager mDownloadManager;
  private long mEnqueue;
  private BroadcastReceiver mReceiver;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    int startResult = super.onStartCommand(intent, flags, startId);
    // A sticky restart after the process was killed brings no intent, so there is no id to watch.
    if (intent == null) {
      stopSelf();
      return START_NOT_STICKY;
    }

    // A missing extra yields 0.
    mEnqueue = intent.getLongExtra(KEY_ENQUEUE, 0);

    
    handleDownload();
    return startResult;
  }

  @Override
  public void onDestroy() {
    // Unregistering a receiver that was never registered throws, hence the null check.
    if (mReceiver != null) unregisterReceiver(mReceiver);

    super.onDestroy();
  }

  private void handleDownload() {
    if (mReceiver != null) unregisterReceiver(mReceiver);
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The broadcast can concern other downloads as well, so the query filters by the stored
        // id.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

          DownloadManager.Query query = new DownloadManager.Query();
          query.setFilterById(mEnqueue);
          Cursor c = mDownloadManager.query(query);
          // If the download row is gone, or the status is neither success nor failure, nothing
          // happens and the service keeps running.
          if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
              openNotification();
            } else if (status == DownloadManager.STATUS_FAILED) {
              closeAfterFailedDownload();
            }
          }
          c.close();
        }
      }
    };
    registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
  }

  private void openNotification() {
    Intent openPdfIntent = new Intent(Intent.ACTION_VIEW);
    Uri fileUri = mDownloadManager.getUriForDownloadedFile(mEnqueue);
    openPdfIntent.setDataAndType(fileUri, "application/pdf");
    // Tapping the notification opens the finished file in a viewer for application/pdf.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, openPdfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
        .setContentTitle(getString(R.string.Tour_PDF_heruntergeladen))
        .setContentText(getString(R.string.Zum_Oeffnen_beruehren))
        .setSmallIcon(R.drawable.icon)
        .setContentIntent(pendingIntent)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.notify(NOTIFICATION_ID, builder.build());
    // Stopping leads to onDestroy, which unregisters the receiver.
    stopSelf();
  }

  private void closeAfterFailedDownload() {
    Toast.makeText(this, R.string.Download_fehlgeschlagen_, Toast.LENGTH_LONG).show();
    stopSelf();
  }
}
