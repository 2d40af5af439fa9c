/*
 * Robolectric tests that EmailSender turns a POI into a plain-text send intent and tours or tracks
 * into GPX file shares, and that it refuses tours when external storage is unmounted. Each success
 * case calls share, which runs sendEmail and then waits for the started activity; assertSent then
 * checks the stream URIs and parses the written GPX file. The tests share the activity and the
 * two-point track.
 */
package de.mirorix.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import de.mirorix.api.OAApiV1;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class EmailSenderTest {

  private Activity activity;
  /**
   * Latitude/longitude pairs; every tour below carries them, and assertSent expects them back as
   * trkpt elements in the same order, exactly.
   */
  private final List<double[]> points = Arrays.asList(new double[] {47.5, 9.7}, new double[] {47.61, 9.82});

  @Before
  public void setUp() {
    // setup() moves the activity through its lifecycle so that startActivity calls are recorded by
    // its shadow.
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** Shares as an activity does and waits, bounded, for the mail to start. */
  private Intent share(DetailedTourOrPoi t) throws Exception {
    assertTrue(new EmailSender(activity).sendEmail(t));
    Intent started;
    // The intent may start only after work posted to the main looper runs, so each pass idles that
    // looper; the five-second bound makes a missing start fail the assertion instead of hanging
    // the test.
    for (long end = System.currentTimeMillis() + 5000; (started = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull(started);
    return started;
  }

  @Test
  public void sharesPoiAsText() throws Exception {
    DetailedTourOrPoi poi = new DetailedTourOrPoi("1", "Burg", DetailedTourOrPoiType.poi, "Schön.", null);
    Intent intent = share(poi);
    assertEquals(Intent.ACTION_SEND, intent.getAction());
    // The title sits between the low and high double quotation marks.
    assertEquals("AlpRegio \u201eBurg\u201c", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Schön.\n" + OAApiV1.instance(activity).getLinkForTourOrPoi(poi)
        + "\n\nvia AlpRegio App\nhttp://play.google.com/store/apps/details?id=de.mirorix.alpregio.Bodenseeteam", intent.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void sharesToursAsGpxWithTheirAttachments() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File tracks = MyApplication.getTracksDirectory(), cache = new File(tracks, ".cache");
    cache.mkdirs();
    // A leftover non-GPX file in the cache; where its name matches the export, the parse in
    // assertSent only passes if sharing overwrote it.
    try (FileWriter stale = new FileWriter(new File(cache, "Berg___Tal.gpx"))) {
      stale.write("from an earlier export");
    }
    assertSent(new DetailedTourOrPoi("2", "Berg & Tal", DetailedTourOrPoiType.tour, "Text", points), cache);
    assertSent(new DetailedTourOrPoi("3", "Route", DetailedTourOrPoiType.routingTour, "Text", points), cache);

    // Created beforehand so the track has a statistics file; for a GPXTrack the expected streams
    // are the GPX file in the tracks folder, then this file, then the image URIs in list order.
    File stats = new File(tracks, "Track.tour/Statistik.html");
    stats.getParentFile().mkdirs();
    stats.createNewFile();
    assertSent(new GPXTrack("4", "Track", "Text", points, Arrays.asList(new GPXImage("content://img/1"), new GPXImage("content://img/2"))),
        tracks, Uri.fromFile(stats), Uri.parse("content://img/1"), Uri.parse("content://img/2"));
  }

  private void assertSent(DetailedTourOrPoi tour, File folder, Uri... more) throws Exception {
    Intent intent = share(tour);
    File gpx = new File(folder, tour.generateFilename() + ".gpx");
    // The GPX URI comes first, and list equality also checks order, so any reordering of
    // attachments fails.
    List<Uri> expected = new ArrayList<>(Arrays.asList(Uri.fromFile(gpx)));
    expected.addAll(Arrays.asList(more));
    assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
    assertEquals(expected, intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpx);
    assertEquals("gpx", doc.getDocumentElement().getTagName());
    // Only the first name element is compared with the title.
    assertEquals(tour.getTitle(), doc.getElementsByTagName("name").item(0).getTextContent());
    NodeList trkpts = doc.getElementsByTagName("trkpt");
    assertEquals(points.size(), trkpts.getLength());
    for (int i = 0; i < points.size(); i++) {
      Element p = (Element) trkpts.item(i);
      assertArrayEquals(points.get(i), new double[] {Double.parseDouble(p.getAttribute("lat")), Double.parseDouble(p.getAttribute("lon"))}, 0);
    }
  }

  @Test
  public void refusesTourWithoutExternalStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    assertFalse(new EmailSender(activity).sendEmail(new DetailedTourOrPoi("2", "Tal", DetailedTourOrPoiType.tour, "Text", points)));
    // Idling after the false return shows that no activity start was posted for later either.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
