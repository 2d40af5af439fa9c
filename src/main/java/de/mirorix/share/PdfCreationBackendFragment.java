package de.mirorix.share;

import android.app.DownloadManager;
import android.app.Fragment;
import android.net.Uri;
import android.os.Environment;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.utils.FileUtils;

/**
 * A fragment without a view that holds the tour and the chosen options in its arguments, so both
 * survive recreation, and builds the download request for the tour PDF.
 */
public class PdfCreationBackendFragment extends Fragment {

  private static final String KEY_OPTIONS = "OPTIONS";

  public void setOptions(PdfLayoutOptions options) {
    getArguments().putSerializable(KEY_OPTIONS, options);
  }

  public DownloadManager.Request createDownloadRequest() {
    String title = getArguments().getString(DownloadPdfActivity.KEY_TOUR_TITLE);
    Uri.Builder uri = Uri.parse(getString(R.string.pdf_base_url)).buildUpon()
        .appendQueryParameter("id", getArguments().getString(DownloadPdfActivity.KEY_TOUR_ID));
    ((PdfLayoutOptions) getArguments().getSerializable(KEY_OPTIONS)).appendTo(uri);

    DownloadManager.Request request = new DownloadManager.Request(uri.build());
    request.setTitle(title);
    request.setMimeType("application/pdf");
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileUtils.generateFilename(title) + ".pdf");
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    return request;
  }
}
