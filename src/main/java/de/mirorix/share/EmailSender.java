/*
 * Shares a tour or POI through a send intent. A POI is sent at once as text with its description,
 * web link and app link. A tour is first written as GPX by a GPXExportTask on the thread pool,
 * into the tracks folder for recorded GPX tracks or into its hidden .cache subfolder otherwise. A
 * runnable then builds a multi-attachment intent from that same folder. mTracksDir and mCacheDir
 * are set in sendEmail and read later by createSendTourIntent, so the intent builder depends on
 * sendEmail having run first.
 */
package de.mirorix.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.GPXImage;
import de.mirorix.objects.GPXTrack;
import de.mirorix.tracking.GPXExportTask;

import java.io.File;
import java.util.ArrayList;

public class EmailSender {

  private Activity mActivity;
  /**
   * Set per tour in sendEmail so the deferred intent builder looks in the folders the export wrote
   * to.
   */
  private File mTracksDir;
  private File mCacheDir;

  public EmailSender(Activity activity) {
    super();
    mActivity = activity;

  }

  public boolean sendEmail(final DetailedTourOrPoi tourOrPoi) {

    if (tourOrPoi.isTour()) {
      // external storage must be available for read and write
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return false;

      // Handed to the export task so the intent is built only after the export has run.
      final Runnable runOnPostExecute = new Runnable() {
        @Override
        public void run() {
          mActivity.startActivity(createSendTourIntent(tourOrPoi));
        }
      };

      mTracksDir = MyApplication.getTracksDirectory();
      mCacheDir = new File(mTracksDir, ".cache");
      mCacheDir.mkdirs();

      // Recorded GPX tracks go to mTracksDir and other tours to mCacheDir, the same split
      // createSendTourIntent uses when attaching.
      GPXExportTask task = new GPXExportTask(true, mActivity, tourOrPoi, tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack) ? mTracksDir : mCacheDir);
      task.runOnThreadPool(runOnPostExecute);

    } else {
      mActivity.startActivity(createSendPoiIntent(tourOrPoi));

    }
    // True means sharing was started, not that a mail was sent.
    return true;
  }

  private Intent createSendPoiIntent(DetailedTourOrPoi tourOrPoi) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, createSubjectString(R.string.app_name, tourOrPoi));
    emailIntent.putExtra(Intent.EXTRA_TEXT, tourOrPoi.getShareableDescription().concat(createObjectLink(tourOrPoi)).concat(createAppLink()));
    return emailIntent;
  }

  private Intent createSendTourIntent(DetailedTourOrPoi tourOrPoi) {
    Intent emailIntent;
    emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    // A wildcard type, because the attachments mix GPX, HTML, PNG and image URIs.
    emailIntent.setType("*/*");
    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    ArrayList<Uri> attachedUris = new ArrayList<Uri>();

    if (tourOrPoi.isOfType(DetailedTourOrPoiType.gpxtrack)) {
      String emailSubjectFormat = createSubjectString(R.string.GPX_Track_und_Statistiken_fuer_die_Tour, tourOrPoi);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectFormat);
      emailIntent.putExtra(Intent.EXTRA_TEXT, emailSubjectFormat.concat(createAppLink()));

      // gpx file
      File gpxFile = new File(mTracksDir, tourOrPoi.generateFilename().concat(".gpx"));
      // The GPX file is attached without an existence check, unlike the optional files below.
      attachedUris.add(Uri.fromFile(gpxFile));

      GPXTrack track = (GPXTrack) tourOrPoi;

      // The statistics and the elevation profile live in a folder named after the tour plus .tour,
      // with file names taken from localized strings; each is attached only if present.
      File statistikFile = new File(new File(mTracksDir, track.generateFilename().concat(".tour")), mActivity.getString(R.string.Statistik) + ".html");

      if (statistikFile.exists()) {
        attachedUris.add(Uri.fromFile(statistikFile));
      }

      File hoehenprofilFile = new File(new File(mTracksDir, track.generateFilename().concat(".tour")), mActivity.getString(R.string.Hoehenprofil) + ".png");

      if (hoehenprofilFile.exists()) {
        attachedUris.add(Uri.fromFile(hoehenprofilFile));
      }

      if (track.getGpxImages() != null) {
        for (GPXImage image : track.getGpxImages()) {
          // Image ids are used as URIs as they are.
          attachedUris.add(Uri.parse(image.getId()));
        }
      }
    } else if (tourOrPoi.isOfType(DetailedTourOrPoiType.routingTour)) {
      String emailSubjectFormat = createSubjectString(R.string.GPX_Track_fuer_die_Tour, tourOrPoi);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectFormat);
      emailIntent.putExtra(Intent.EXTRA_TEXT, emailSubjectFormat.concat(createAppLink()));

      // gpx file
      File gpxFile = new File(mCacheDir, tourOrPoi.generateFilename().concat(".gpx"));
      attachedUris.add(Uri.fromFile(gpxFile));

      // elevation profile
      File hoehenprofilFile = new File(new File(mCacheDir, tourOrPoi.generateFilename().concat(".tour")), mActivity.getString(R.string.Hoehenprofil) + ".png");
      if (hoehenprofilFile.exists()) {
        attachedUris.add(Uri.fromFile(hoehenprofilFile));
      }

    } else if (tourOrPoi.isOfType(DetailedTourOrPoiType.tour)) {
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, createSubjectString(R.string.GPX_Track_fuer_die_Tour, tourOrPoi));
      emailIntent.putExtra(Intent.EXTRA_TEXT, tourOrPoi.getShareableDescription().concat(createObjectLink(tourOrPoi)).concat(createAppLink()));

      // gpx file
      File gpxFile = new File(mCacheDir, tourOrPoi.generateFilename().concat(".gpx"));
      attachedUris.add(Uri.fromFile(gpxFile));
    }
    // For a type that matches none of the branches, the list stays empty and no subject is set.
    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachedUris);
    return emailIntent;
  }

  private String createSubjectString(int activityTitle, DetailedTourOrPoi tourOrPoi) {
    // Wraps the title in „ and “; for example, the title Rundweg gives the resource text followed
    // by „Rundweg“.
    return mActivity.getString(activityTitle) + " \u201e" + tourOrPoi.getTitle() + "\u201c";
  }

  private String createObjectLink(DetailedTourOrPoi tourOrPoi) {
    return "\n" + OAApiV1.instance(mActivity).getLinkForTourOrPoi(tourOrPoi);
  }

  private String createAppLink() {
    // Ends the body with a blank line, a "via" line with the app name, and a Play Store link built
    // from the package name.
    return "\n\n" + mActivity.getString(R.string.via) + " " + mActivity.getString(R.string.app_name) + " App" + "\n" + String.format("http://play.google.com/store/apps/details?id=%s", mActivity.getPackageName());
  }
}
