package com.selrivo.launcher.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** A finished download opens the installer for its file; a failed one opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadBroascastReceiverTest.Rows.class)
public class DownloadBroascastReceiverTest {

  /** The host's DownloadManager row: Robolectric's own leaves the file name out. */
  @Implements(DownloadManager.class)
  public static class Rows {
    static MatrixCursor row;

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
      return row;
    }
  }

  private Intent downloadFinished(int status, String localFileName) {
    Rows.row = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME,
        DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_REASON});
    Rows.row.addRow(new Object[]{status, localFileName, "guard.apk", "https://downloads.example/guard.apk", 0});
    Application app = RuntimeEnvironment.getApplication();
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void aSuccessfulDownloadOpensTheInstaller() {
    Intent install = downloadFinished(DownloadManager.STATUS_SUCCESSFUL, "/sdcard/Download/guard.apk");
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals(Uri.fromFile(new File("/sdcard/Download/guard.apk")), install.getData());
    assertEquals("application/vnd.android.package-archive", install.getType());
  }

  @Test
  public void aFailedDownloadOpensNothing() {
    assertNull(downloadFinished(DownloadManager.STATUS_FAILED, null));
  }
}
