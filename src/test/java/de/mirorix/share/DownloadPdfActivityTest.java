/*
 * Robolectric tests of the PDF download flow. With extended layout options enabled, the layout
 * fragment comes first and the terms step follows; otherwise the terms come first and the defaults
 * are used. Read shows the full terms text. Accept enqueues the PDF URL built from the tour id and
 * options, with the tour title, the PDF MIME type and a file name derived from the title. It then
 * starts the notification service with the enqueue id and finishes. Cancel finishes without a
 * download.
 */
package de.mirorix.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.UserSettings;
import de.mirorix.fragments.GeneralTermsFragment;

import static de.mirorix.share.DownloadPdfActivity.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadPdfActivityTest {

  private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadPdfActivity.class);

  /**
   * The title contains spaces and a slash, so the derived file name can be checked.
   */
  private Intent tour() {
    return intent.putExtra(KEY_TOUR_ID, "4711").putExtra(KEY_TOUR_TITLE, "Pfaender / Lindau").putExtra(KEY_TOUR_LENGTH, 12);
  }

  /**
   * Idling after the click runs the fragment transactions it starts.
   */
  private static void click(DownloadPdfActivity a, int id) {
    a.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Fragment shown(DownloadPdfActivity a) {
    return a.getFragmentManager().findFragmentById(R.id.fragment_container);
  }

  private static ShadowDownloadManager downloads(DownloadPdfActivity a) {
    return shadowOf((DownloadManager) a.getSystemService(DOWNLOAD_SERVICE));
  }

  @Test
  public void extendedOptionsChosenThenAccepted() {
    UserSettings.setBoolean(AppProperties.KEY_EXTENDED_PDF_LAYOUT_OPTIONS, true);
    ActivityController<DownloadPdfActivity> c = Robolectric.buildActivity(DownloadPdfActivity.class, tour()).setup();
    DownloadPdfActivity a = c.get();
    assertEquals("PDF herunterladen", a.getActionBar().getTitle().toString());
    assertTrue(shown(a) instanceof PdfLayoutSelectionFragment);
    ((RadioButton) a.findViewById(R.id.pdf_layout_short)).setChecked(true);
    ((CheckBox) a.findViewById(R.id.pdf_include_pictures)).setChecked(false);
    click(a, R.id.pdf_layout_next);
    // Recreating the activity checks that the chosen options and the terms step survive a
    // configuration change. The URL after accept still carries the short layout.
    a = c.recreate().get();
    click(a, R.id.general_terms_accept);

    ShadowDownloadManager.ShadowRequest r = shadowOf(downloads(a).getRequest(0));
    // Query parameters follow the order id, then layout, then pictures.
    assertEquals(a.getString(R.string.pdf_base_url) + "?id=4711&layout=SHORT_VERSION&pictures=false", r.getUri().toString());
    assertEquals("Pfaender / Lindau", r.getTitle().toString());
    assertEquals("application/pdf", r.getMimeType().toString());
    // Each of " ", "/" and " " becomes "_", so "Pfaender / Lindau" becomes Pfaender___Lindau.pdf.
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Pfaender___Lindau.pdf").getPath(), r.getDestination().getPath());
    Intent service = shadowOf(a).getNextStartedService();
    assertEquals(DownloadNotificationService.class.getName(), service.getComponent().getClassName());
    // The first request in the shadow DownloadManager has id 0, and that id is passed to the
    // service.
    assertEquals(0, service.getLongExtra(DownloadNotificationService.KEY_ENQUEUE, -1));
    assertTrue(a.isFinishing());
  }

  @Test
  public void termsFirstReadBackAndAcceptCompleteTour() {
    DownloadPdfActivity a = Robolectric.buildActivity(DownloadPdfActivity.class, tour()).setup().get();
    // With the flag off, the terms come first, and accept uses the complete tour with pictures.
    assertTrue(shown(a) instanceof PdfGeneralTermsFragment);
    click(a, R.id.general_terms_read);
    assertTrue(shown(a) instanceof GeneralTermsFragment);
    assertEquals(a.getString(R.string.AGB_Text), ((TextView) a.findViewById(R.id.general_terms_text)).getText().toString());
    // back pops first (Robolectric's onBackPressed only finishes)
    assertTrue(a.getFragmentManager().popBackStackImmediate());
    assertTrue(shown(a) instanceof PdfGeneralTermsFragment);

    click(a, R.id.general_terms_accept);
    assertTrue(shadowOf(downloads(a).getRequest(0)).getUri().toString().endsWith("?id=4711&layout=COMPLETE_TOUR&pictures=true"));
  }

  @Test
  public void noExtrasThenCancelFinishesWithoutDownload() {
    DownloadPdfActivity a = Robolectric.buildActivity(DownloadPdfActivity.class, intent).setup().get();
    // With no extras, the backend fragment's arguments hold null strings and length 0.
    Bundle args = a.getFragment(PdfCreationBackendFragment.class).getArguments();
    assertNull(args.getString(KEY_TOUR_ID));
    assertNull(args.getString(KEY_TOUR_TITLE));
    assertEquals(0, args.getInt(KEY_TOUR_LENGTH));

    click(a, R.id.general_terms_cancel);
    assertTrue(a.isFinishing());
    assertEquals(0, downloads(a).getRequestCount());
    assertNull(shadowOf(a).getNextStartedService());
  }
}
