package com.selrivo.launcher.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.selrivo.launcher.MainActivity;
import com.selrivo.vivishupdater.CustomViewGroup;

/**
 * Places an overlay over the top of the screen so the notification drawer cannot be pulled down.
 */
public class DisableNotificationDrawerService extends Service {

  private boolean overlayShown = false;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      addOverlay();
    } catch (Exception e) {

    }
  }

  @Override
  public void onDestroy() {
    Log.d("selrivo", "onDetroyCalled " + DisableNotificationDrawerService.class.getSimpleName());
    super.onDestroy();
    overlayShown = false;
  }

  private void addOverlay() {

    if (MainActivity.overlayDisabled)
      return;

    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !Settings.canDrawOverlays(this)) {
      return;
    }
    WindowManager manager = ((WindowManager) getApplicationContext()
        .getSystemService(Context.WINDOW_SERVICE));

    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
    localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    localLayoutParams.gravity = Gravity.TOP;
    localLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

    localLayoutParams.height = (int) (32 * getResources().getDisplayMetrics().scaledDensity);

    localLayoutParams.format = PixelFormat.TRANSPARENT;

    CustomViewGroup keyguardView = new CustomViewGroup(this);
    manager.addView(keyguardView, localLayoutParams);
    overlayShown = true;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.v("Mugate", "DisableNotificationDrawerService onStartCommand");
    if (!overlayShown) {
      addOverlay();
    }
    return START_STICKY;
  }
}
