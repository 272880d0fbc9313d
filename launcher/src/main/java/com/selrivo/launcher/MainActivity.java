package com.selrivo.launcher;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.selrivo.launcher.services.DisableNotificationDrawerService;
import com.selrivo.launcher.services.ResetPasswordCounter;

/**
 * The home screen: keeps the notification drawer closed and schedules the password counter's reset.
 */
public class MainActivity extends Activity {

  public static final String LOG_TAG = "selrivo";
  public static boolean overlayDisabled = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startService(new Intent(this, DisableNotificationDrawerService.class));
    Intent serviceIntent = new Intent(this, ResetPasswordCounter.class);
    PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, pendingIntent);
  }
}
