package com.selrivo.vivishupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.vivishupdater.prefs.ReadPrefs;
import com.selrivo.vivishupdater.prefs.SavePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Download, download finished, install and clear, on the updater's MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static CharSequence message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    @Before
    public void grantStorageAndRunTasksInline() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File downloaded(String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(PackageUtils.getApkDirectory(), name);
        file.createNewFile();
        SavePrefs savePrefs = new SavePrefs(app);
        savePrefs.saveDownStatus(2);
        savePrefs.saveDownPath(file.getPath());
        return file;
    }

    @Test
    public void downloadNeedsANetworkAndMountedStorage() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.button).performClick();
        assertEquals("Please connect to internet", message(ShadowDialog.getLatestDialog()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.button).performClick();
        assertEquals("Sd card is not mounted", message(ShadowDialog.getLatestDialog()));
        assertEquals(0, new ReadPrefs(app).getDownStatus());
    }

    @Test
    @Config(shadows = DownloadHost.LegacyStorageRequest.class)
    public void downloadAsksDownloadManagerForTheGuardAppIntoTheApkFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.button).performClick();

        Cursor requests = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertEquals(1, requests.getCount());
        requests.moveToFirst();
        String destination = requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        assertTrue(destination, destination.matches(".*/visishUpdater/apk/raw\\d+\\.apk"));
        assertEquals(1, new ReadPrefs(app).getDownStatus());
        assertEquals(app.getString(R.string.downloadingGuardAppMsg), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

        controller.pause().resume();
        assertEquals("Downloading app ...", ((Button) controller.get().findViewById(R.id.button)).getText().toString());
    }

    @Test
    @Config(shadows = DownloadHost.Rows.class)
    public void aFinishedDownloadOffersTheInstallAndAFailedOneItsReason() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String path = new File(PackageUtils.getApkDirectory(), "raw1.apk").getPath();

        DownloadHost.Rows.row(DownloadManager.STATUS_SUCCESSFUL, path, 0);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new ReadPrefs(app).getDownStatus());
        assertEquals(path, new ReadPrefs(app).getDownPath());
        assertEquals("Install app", ((Button) activity.findViewById(R.id.button)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearInstalled).getVisibility());
        assertEquals(Uri.fromFile(new File(path)), shadowOf(app).getNextStartedActivity().getData());

        DownloadHost.Rows.row(DownloadManager.STATUS_FAILED, null, DownloadManager.ERROR_INSUFFICIENT_SPACE);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Failed!  Error: 1006\nPlease try again", message(ShadowDialog.getLatestDialog()).toString());
        assertEquals(0, new ReadPrefs(app).getDownStatus());
        assertNull(new ReadPrefs(app).getDownPath());
    }

    @Test
    public void installUninstallsAGuardAppOlderThan24First() throws Exception {
        File apk = downloaded("raw1.apk");
        PackageInfo guard = new PackageInfo();
        guard.packageName = "com.selrivo.gaurdapp";
        guard.versionCode = 23;
        shadowOf(app.getPackageManager()).installPackage(guard);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, uninstall.requestCode);
        assertEquals("package:com.selrivo.gaurdapp", uninstall.intent.getDataString());

        shadowOf(app.getPackageManager()).deletePackage("com.selrivo.gaurdapp");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());

        guard.versionCode = 24;
        shadowOf(app.getPackageManager()).installPackage(guard);
        activity.findViewById(R.id.button).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void clearDeletesTheDownloadsAndResetsTheButton() throws Exception {
        File apk = downloaded("raw1.apk");
        File older = downloaded("raw0.apk");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearInstalled).getVisibility());

        activity.findViewById(R.id.clearInstalled).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertFalse(older.exists());
        assertEquals(0, new ReadPrefs(app).getDownStatus());
        assertNull(new ReadPrefs(app).getDownPath());
        assertEquals("Download Guard app", ((Button) activity.findViewById(R.id.button)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clearInstalled).getVisibility());
    }

    @Test
    public void clearThatCannotDeleteAsksToTryAgain() throws Exception {
        File busy = downloaded("busy");
        busy.delete();
        new File(busy, "inside").mkdirs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.clearInstalled).performClick();
        assertEquals("Please try again", message(ShadowDialog.getLatestDialog()));
        assertEquals(2, new ReadPrefs(app).getDownStatus());
    }
}
