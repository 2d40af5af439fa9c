/*
 * Guides the user to a tour PDF. A PdfCreationBackendFragment receives the tour id, title and
 * length and keeps the chosen layout options. The first screen is either layout selection, when
 * extended layout options are enabled, or the general terms with a fixed layout. Accepting the
 * terms enqueues the backend's download request with DownloadManager, passes the id to
 * DownloadNotificationService and finishes, so only the service follows the download.
 */
package de.mirorix.share;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.mirorix.activities.ActionBarFragmentActivity;
import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.AppProperties;
import de.mirorix.application.MyApplication;
import de.mirorix.fragments.GeneralTermsFragment;

public class DownloadPdfActivity extends ActionBarFragmentActivity implements PdfLayoutSelectionFragment.IPdfLayoutSelectionListener, PdfGeneralTermsFragment.IPdfGeneralTermsListener {

  public static final String KEY_TOUR_ID = "TOURID";
  public static final String KEY_TOUR_TITLE = "TOURTITLE";
  public static final String KEY_TOUR_LENGTH = "TOURLENGTH";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_activity);
    setActionBarTitle(R.string.PDF_herunterladen);

    // After recreation the fragments are restored automatically, so adding them again would
    // duplicate them.
    if (savedInstanceState == null) {
      Bundle arguments = new Bundle();
      // A missing extra gives null for the strings and 0 for the length; the fallbacks apply only
      // when there is no intent.
      arguments.putString(KEY_TOUR_ID, getIntent() != null ? getIntent().getStringExtra(KEY_TOUR_ID) : "");
      arguments.putString(KEY_TOUR_TITLE, getIntent() != null ? getIntent().getStringExtra(KEY_TOUR_TITLE) : "");
      arguments.putInt(KEY_TOUR_LENGTH, getIntent() != null ? getIntent().getIntExtra(KEY_TOUR_LENGTH, 0) : 0);

      PdfCreationBackendFragment backendFragment = new PdfCreationBackendFragment();
      backendFragment.setArguments(arguments);
      // Added before the first screen so that getBackend can find it in every callback.
      addFragment(backendFragment);

      if (AppProperties.extendedPdfLayoutOptions()) {
        int tourLength = getIntent() != null ? getIntent().getIntExtra(KEY_TOUR_LENGTH, 0) : 0;
        
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt(KEY_TOUR_LENGTH, tourLength);
        
        PdfLayoutSelectionFragment layoutSelectionFragment = new PdfLayoutSelectionFragment();
        layoutSelectionFragment.setArguments(fragmentArgs);
        setAsFirstFragment(layoutSelectionFragment);
      } else {
        // Without layout selection, the options are fixed to the complete tour with pictures and
        // must be set before the terms can be accepted.
        PdfLayoutOptions options = new PdfLayoutOptions(PdfLayoutOptions.LayoutType.COMPLETE_TOUR);
        options.includePictures(true);
        backendFragment.setOptions(options);
        
        PdfGeneralTermsFragment generalTermsFragment = new PdfGeneralTermsFragment();
        setAsFirstFragment(generalTermsFragment);
      }
    }
  }

  @Override
  public void onLayoutSelected(PdfLayoutOptions layoutOptions) {
    // Stores the choice on the backend before the terms screen, since the download request is
    // built from it.
    PdfCreationBackendFragment backendFragment = getBackend();
    backendFragment.setOptions(layoutOptions);
    setFragment(new PdfGeneralTermsFragment());
  }

  @Override
  public void onReadGeneralTerms() {
    setFragment(new GeneralTermsFragment());
  }

  @Override
  public void onGeneralTermsAccepted() {
    // The application context keeps the toast working after finish.
    Toast.makeText(MyApplication.getAppContext(), R.string.Datei_wird_heruntergeladen___, Toast.LENGTH_LONG).show();
    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

    long enqueue = downloadManager.enqueue(getBackend().createDownloadRequest());

    Intent startService = new Intent(this, DownloadNotificationService.class);
    startService.putExtra(DownloadNotificationService.KEY_ENQUEUE, enqueue);
    startService(startService);
    finish();
  }

  @Override
  public void onCancelGeneralTerms() {
    // Leaves without enqueueing anything.
    finish();
  }

  private PdfCreationBackendFragment getBackend() {
    return getFragment(PdfCreationBackendFragment.class);
  }

}
