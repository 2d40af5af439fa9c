/*
 * Saves the map tiles of one rectangular area into the offline tile store on a worker thread and
 * reports the outcome as a toast. onPreExecute shows a progress dialog whose Cancel button cancels
 * the task. doInBackground then checks network, database and free space in that order and hands
 * itself to the saver as listener. The listener callbacks run on the worker thread and only
 * publish progress, which onProgressUpdate applies to the dialog on the UI thread, while
 * shouldCancel lets the saver poll for cancellation. The task's result is a string resource id.
 */
package de.mirorix.saveoffline;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import de.mirorix.alpregio.Bodenseeteam.R;
import de.mirorix.application.MyApplication;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.utils.DownloadProgressDialog;
import de.mirorix.utils.Log;
import de.mirorix.utils.NetworkUtils;

public class SaveMapTilesTask extends AsyncTask<Object, Integer, Integer> implements BlockingTileLoader.BlockingTileLoaderListener {
  /**
   * First element of each progress update: RESET clears the dialog, while LOADING also carries the
   * count of finished tiles as its second element.
   */
  private static final int     PROGRESS_RESET   = 0;
  private static final int     PROGRESS_LOADING = 1;
  private Context              mContext;
  private DownloadProgressDialog progressDialog;

  public SaveMapTilesTask(Context context) {
    mContext = context;
  }

  /**
   * Params must be four Doubles in the order north, west, east, south, because doInBackground
   * casts them by position.
   */
  public void run(Object... params) {
    execute(params);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = new DownloadProgressDialog(mContext, MyApplication.getStringValue(R.string.Karte_wird_heruntergeladen___), false);
    progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, MyApplication.getStringValue(R.string.Abbrechen), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // cancel(false) does not interrupt the worker; the saver only stops once it polls
        // shouldCancel.
        cancel(false);
      }
    });
    progressDialog.show();
  }

  @Override
  protected Integer doInBackground(Object... params) {

    //check network state
    boolean networkAvailable = NetworkUtils.isNetworkAvailable();
    
    final Integer stateMessage;

    if(!networkAvailable) {
      Log.i(getClass(), "No network available");
      stateMessage = R.string.Download_fehlgeschlagen__Bitte_ueberpruefen_Sie_Ihre_Internetverbindung;
    } else {
      MapSaver mapSaver = new MapSaver(mContext, MapLayerContainer.instance(mContext).getLayersForMapSaving());
      
      if (!mapSaver.hasDatabase()) {
        stateMessage =  R.string.Download_fehlgeschlagen__Es_konnte_keine_SD_Karte_gefunden_werden_;
      } else {
        double north = (Double) params[0];
        double west = (Double) params[1];
        double east = (Double) params[2];
        double south = (Double) params[3];
  
        // The area is added before the space check and the byte total below are read.
        mapSaver.addArea(north, west, east, south);
  
        if (!mapSaver.canSaveTiles()) {
          stateMessage =  R.string.Download_fehlgeschlagen__Nicht_genuegend_Speicherplatz_auf_der_SD_Karte_;
        } else {
          progressDialog.setBytesToLoad(mapSaver.getBytesToLoad());
  
          // Reset is published after the total is set, so the dialog starts from zero against the
          // new total.
          publishProgress(PROGRESS_RESET);
          mapSaver.saveTiles(this);
  
          // saveTiles has returned at this point, either after finishing or after shouldCancel
          // reported true.
          stateMessage = isCancelled() ? R.string.Download_fehlgeschlagen_ : R.string.Download_erfolgreich_;
        }
      }
    }
    return stateMessage;
  }

  @Override
  protected void onProgressUpdate(Integer... update) {
    switch (update[0]) {
    case PROGRESS_RESET:
      progressDialog.resetProgressOne();
      break;
    case PROGRESS_LOADING:
      int doneFileCount = update[1];
      // Bytes are estimated at a fixed 35480 per tile, e.g. 10 tiles report 354800. The long
      // constant keeps the product from overflowing int.
      progressDialog.setLoadedBytes(doneFileCount * MapSaver.BYTES_PER_TILE, 1);
      break;
    }
  }

  @Override
  protected void onPostExecute(Integer result) {
    // The Cancel button may already have dismissed the dialog, hence the isShowing check.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    // result is a string resource id, so the int overload of makeText looks the text up.
    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onCancelled() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onTileLoaded(TileInfo tileInfo, int done, int remaining) {
    Log.e(getClass(), "onTileLoaded() Done=" + done + " Remaining=" + remaining);
    // Tiles that are already stored advance the progress the same way as downloaded ones.
    publishProgress(PROGRESS_LOADING, done);
  }

  @Override
  public void onTileAlreadyPresent(TileInfo tileInfo, int done, int remaining) {
    Log.e(getClass(), "onTileAlreadyPresent() Done=" + done + " Remaining=" + remaining);
    publishProgress(PROGRESS_LOADING, done);
  }

  @Override
  public boolean shouldCancel() {
    Log.e(getClass(), "onCancelled()");
    return isCancelled();
  }
}
