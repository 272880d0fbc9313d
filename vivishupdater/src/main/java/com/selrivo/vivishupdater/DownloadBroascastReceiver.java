package com.selrivo.vivishupdater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selrivo.vivishupdater.prefs.SavePrefs;

/**
 * Receives download complete broadcasts.
 * On success the downloaded file path is stored in preferences,
 * otherwise the failure status and reason are stored; then "downAct" is broadcast.
 */
public class DownloadBroascastReceiver extends BroadcastReceiver {



    @Override public void onReceive(final Context context, Intent intent) {

        if(intent != null ) {
            final long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected final String doInBackground(Void... params) {
                    DownloadManager downManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor downLoadCursor = downManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    String finalStr = null;
                    if(downLoadCursor == null) {
                        return null;
                    }

                    if(downLoadCursor.moveToFirst()){
                        int downStatus = downLoadCursor.getInt(downLoadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        int columnLocFileIndex = downLoadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        if(downStatus == DownloadManager.STATUS_SUCCESSFUL) {

                            if(columnLocFileIndex != -1 && !downLoadCursor.isNull(columnLocFileIndex)){
                                finalStr = downLoadCursor.getString(columnLocFileIndex);
                                if(finalStr != null) {
                                    if(finalStr.endsWith(".zip")) {

                                    }
                                }
                            }
                        } else {
                            int reason = downLoadCursor.getInt(downLoadCursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                            new SavePrefs(context).saveErrorReason(reason);
                        }
                    }
                    downLoadCursor.close();
                    return finalStr;
                }

                @Override
                protected final void onPostExecute(String finalStr) {
                    SavePrefs savePrefs = new SavePrefs(context);
                    if(finalStr != null) {
                        savePrefs.saveDownStatus(2);
                    }
                    else {
                        savePrefs.saveDownStatus(4);
                    }
                    savePrefs.saveDownPath(finalStr);

                    Intent downIntent = new Intent();
                    downIntent.setAction("downAct");
                    context.sendBroadcast(downIntent);
                }
            }.execute();
        }

    }

}
