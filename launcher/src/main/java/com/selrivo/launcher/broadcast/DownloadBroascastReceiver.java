package com.selrivo.launcher.broadcast;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class DownloadBroascastReceiver extends BroadcastReceiver {

  private String getDownloadedFilePath(long referenceId, Context context) {

    String outputFileLocalPath = null;
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    Log.d("selrivo", "Checking download status for id: " + referenceId);
    Query downloadQuery = new Query().setFilterById(referenceId);
    //Query for the download we are downloading
    Cursor cursor = downloadManager.query(downloadQuery);
    //Check that the download entry exists
    if (cursor.moveToFirst()) {
      int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
      int columnLocalFileIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
      int columnTitleIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);

      if (status == DownloadManager.STATUS_SUCCESSFUL) {
        String title = cursor.getString(columnTitleIndex);
        if (title != null) {
          outputFileLocalPath = cursor.getString(columnLocalFileIndex);
          Log.e("selrivo","put to down 121 dir = "+outputFileLocalPath);
          if(outputFileLocalPath != null && outputFileLocalPath.endsWith(".zip")){
          }

        }
      } else {
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        Log.d("selrivo", "Download not correct, status [" + status + "] reason [" + reason + "]");
      }
    }
    cursor.close();
    return outputFileLocalPath;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {

    if (intent == null) {
      Log.e("selrivo", "Intent in broadcast is null");
      return;
    }

    Log.e("selrivo", "Intent in broadcast = " + intent);
    Bundle extras = intent.getExtras();
    final long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

    new AsyncTask<Void, Void, String>() {

      @Override
      protected String doInBackground(Void... params) {
        return queryPathInBackground();
      }

      private String queryPathInBackground() {
        return getDownloadedFilePath(downloadId,context);
      }

      @Override
      protected void onPostExecute(String outputFileLocalPath) {
        openDownloadedFile(outputFileLocalPath);
      }

      private void openDownloadedFile(String outputFileLocalPath) {

        if (outputFileLocalPath != null) {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.fromFile(new File(outputFileLocalPath)), "application/vnd.android.package-archive");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      }
    }.execute();
  }
}
