package com.selrivo.vivishupdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selrivo.vivishupdater.prefs.ReadPrefs;
import com.selrivo.vivishupdater.prefs.SavePrefs;
import com.selrivo.vivishupdater.webview.UrlOverrideClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Login, reinstalling the launcher, the terms and the storage permissions. */
@RunWith(RobolectricTestRunner.class)
public class ReinstallLauncherAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorageAndRunTasksInline() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void loggedInWithStorage() {
        new SavePrefs(app).prefs.edit().putBoolean("login", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void installLauncher(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.selrivo.launcher";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void loginRefusesWrongPasswordsThenShowsTheButtonTwoSecondsAfterTheRightOne() {
        ReinstallLauncherApp activity = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();
        AppCompatEditText password = activity.findViewById(R.id.password);
        View button = activity.findViewById(R.id.button);
        assertEquals(View.INVISIBLE, button.getVisibility());

        for (String wrong : new String[]{"", "welcome"}) {
            password.setText(wrong);
            activity.findViewById(R.id.login).performClick();
            assertEquals("Invalid password", password.getError());
        }
        assertFalse(new ReadPrefs(app).isLogin());

        password.setText(" welcometoportal ");
        activity.findViewById(R.id.login).performClick();
        assertTrue(new ReadPrefs(app).isLogin());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginSuccessful).getVisibility());
        assertEquals(View.INVISIBLE, password.getVisibility());
        assertEquals(View.INVISIBLE, button.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayout).getVisibility());

        ReinstallLauncherApp again = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void withoutMountedStorageTheLoginScreenStartsAndTheLoginEndsWithNoPermission() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ReinstallLauncherApp activity = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();
        ((AppCompatEditText) activity.findViewById(R.id.password)).setText("welcometoportal");
        activity.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("No permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copiesTheBundledLauncherAndInstallsItThenOpensTheUpdater() throws Exception {
        loggedInWithStorage();
        ReinstallLauncherApp activity = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();

        File apk = new File(Environment.getExternalStorageDirectory(), "visishUpdater/apk/launcher.apk");
        try (InputStream raw = app.getResources().openRawResource(R.raw.launcher_app_4)) {
            byte[] bundled = new byte[raw.available()];
            raw.read(bundled);
            assertArrayEquals(bundled, Files.readAllBytes(apk.toPath()));
        }
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReinstallLauncherApp.installRequestCode, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals(Uri.fromFile(apk), install.intent.getData());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());

        installLauncher(1);
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInstalledLauncherIsUninstalledFirstUntilItIsGone() {
        loggedInWithStorage();
        installLauncher(1);
        ReinstallLauncherApp activity = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();

        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReinstallLauncherApp.uninstallRequestCode, uninstall.requestCode);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals("package:com.selrivo.launcher", uninstall.intent.getDataString());

        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App uninstall failed"));
        uninstall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());

        shadowOf(app.getPackageManager()).deletePackage("com.selrivo.launcher");
        shadowOf(activity).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aLauncherNewerThanVersionTwoOpensTheGuardAppPage() {
        loggedInWithStorage();
        installLauncher(3);
        ReinstallLauncherApp activity = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("launcherPage", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsOpenThePoliciesPageInAWebView() {
        ReinstallLauncherApp activity = Robolectric.buildActivity(ReinstallLauncherApp.class).setup().get();
        activity.findViewById(R.id.termsAndCondition).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://vendor.example/policies/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof UrlOverrideClient);
    }

    @Test
    public void storagePermissionsAreAskedThenExplainedWithALinkToTheSettings() {
        ActivityController<ReinstallLauncherApp> controller = Robolectric.buildActivity(ReinstallLauncherApp.class).setup();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(app).clearNextStartedActivities();
        assertEquals("You need to grant access to Read Storage, Write Storage", MainActivityTest.message(dialog));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.selrivo.vivishupdater", settings.getDataString());
    }
}
