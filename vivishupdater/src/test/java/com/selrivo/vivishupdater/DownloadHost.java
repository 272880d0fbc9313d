package com.selrivo.vivishupdater;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** The host's download service where Robolectric's own falls short of a device. */
public class DownloadHost {

    /** The rows that the test sets: Robolectric's own leave the file name and the reason out. */
    @Implements(DownloadManager.class)
    public static class Rows {
        static MatrixCursor rows;

        static void row(int status, String localFileName, int reason) {
            rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME,
                    DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_REASON});
            rows.addRow(new Object[]{status, localFileName, "Downloading Acme app", "https://downloads.example/app/acme_app.apk", reason});
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            return rows;
        }
    }

    /** Legacy external storage, as a device gives an app that targets 23: any public folder is made. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }
}
