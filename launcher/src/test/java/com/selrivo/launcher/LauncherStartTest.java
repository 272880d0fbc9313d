package com.selrivo.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selrivo.launcher.services.DisableNotificationDrawerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The launcher's start, as the README runs it: the host launches the activity that the manifest
 * marks as the launcher, prints its title and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

  @Test
  public void startsTheHomeScreenAndItsOverlayService() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity activity = Robolectric.buildActivity(
        Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(MainActivity.class, activity.getClass());
    assertEquals(DisableNotificationDrawerService.class.getName(),
        shadowOf(activity).getNextStartedService().getComponent().getClassName());
    System.out.println(activity.getTitle());
    View window = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
