package com.selrivo.vivishupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.selrivo.vivishupdater.prefs.ReadPrefs;
import com.selrivo.vivishupdater.prefs.SavePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** What follows the installation of the guard app or of the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorageAndRunTasksInline() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The system's broadcast (Robolectric drops the manifest filter's data scheme, so it is handed over here). */
    private void packageAdded(String packageName) {
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGuardAppInstalledClosesTheScreensClearsTheDownloadAndLaunchesIt() throws Exception {
        ComponentName guard = new ComponentName("com.selrivo.gaurdapp", "com.selrivo.gaurdapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(guard);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(guard, launcher);
        File download = new File(PackageUtils.getApkDirectory(), "raw1.apk");
        download.createNewFile();
        new SavePrefs(app).saveDownStatus(2);
        new SavePrefs(app).saveDownPath(download.getPath());
        MainActivity open = Robolectric.buildActivity(MainActivity.class).setup().get();
        new File(BasicActivity.getLauncherApkPath()).createNewFile();

        packageAdded("com.selrivo.gaurdapp");
        assertEquals(3, new ReadPrefs(app).getDownStatus());
        assertNull(new ReadPrefs(app).getDownPath());
        assertTrue(open.isFinishing());
        assertFalse(new File(BasicActivity.getLauncherApkPath()).exists());
        assertEquals(guard, shadowOf(app).getNextStartedActivity().getComponent());

        Intent deleteApk = shadowOf(app).getNextStartedService();
        assertEquals(DeleteApk.class.getName(), deleteApk.getComponent().getClassName());
        Robolectric.buildService(DeleteApk.class, deleteApk).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(download.exists());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("App installed successfully", MainActivityTest.message(ShadowDialog.getLatestDialog()));
        assertEquals(0, new ReadPrefs(app).getDownStatus());
    }

    @Test
    @Config(shadows = DownloadHost.LegacyStorageRequest.class)
    public void theLauncherInstalledOpensTheGuardAppPageWhichStartsTheDownload() {
        MainActivity open = Robolectric.buildActivity(MainActivity.class).setup().get();

        packageAdded("com.selrivo.launcher");
        assertTrue(open.isFinishing());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("launcherPage", false));

        Robolectric.buildActivity(MainActivity.class, page).setup();
        assertEquals(1, ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query()).getCount());
        assertEquals(1, new ReadPrefs(app).getDownStatus());
    }
}
