/*
 * Robolectric tests of the service that watches one DownloadManager download, passed in through
 * KEY_ENQUEUE. A still-running status keeps it waiting. Success posts notification 999, which
 * opens the PDF. Failure shows a toast. All outcomes except the running one end with the service
 * stopping itself, as does a restart without an intent. Before each test, startService enqueues a
 * fake request and starts the service with its id.
 */
package de.mirorix.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.mirorix.alpregio.Bodenseeteam.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationServiceTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
  private long id;
  private DownloadNotificationService service;

  @Before
  public void startService() {
    id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/tour.pdf")));
    Intent intent = new Intent().putExtra(DownloadNotificationService.KEY_ENQUEUE, id);
    service = Robolectric.buildService(DownloadNotificationService.class, intent).create().startCommand(0, 1).get();
  }

  /**
   * Sets the fake download's status, broadcasts completion, and idles the main looper so the
   * service's receiver runs before any assertions.
   */
  private void complete(int status) {
    shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void stillRunningWaitsThenSuccessOpensPdf() {
    var notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    complete(DownloadManager.STATUS_RUNNING);
    // A running download posts nothing, and the service stays alive for the next broadcast.
    assertEquals(0, notifications.size());
    assertFalse(shadowOf(service).isStoppedBySelf());

    complete(DownloadManager.STATUS_SUCCESSFUL);
    // The content intent of notification 999 must view the downloaded file's URI as
    // application/pdf.
    Intent open = shadowOf(notifications.getNotification(999).contentIntent).getSavedIntent();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals(dm.getUriForDownloadedFile(id), open.getData());
    assertEquals("application/pdf", open.getType());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void stickyRestartWithoutIntentStops() {
    service = Robolectric.buildService(DownloadNotificationService.class).create().get();
    // Simulates a sticky restart, which delivers a null intent and no download id.
    service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
    // With nothing to watch, the service stops itself.
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  @Test
  public void failureShowsToastAndStops() {
    complete(DownloadManager.STATUS_FAILED);
    assertEquals(app.getString(R.string.Download_fehlgeschlagen_), ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(service).isStoppedBySelf());
  }
}
