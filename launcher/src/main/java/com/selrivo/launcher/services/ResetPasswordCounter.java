package com.selrivo.launcher.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selrivo.launcher.MainActivity;
import com.selrivo.vivishupdater.prefs.SavePrefs;

/**
 * ResetPasswordCounter resets the stored password counter and cancels the alarm that started it.
 */
public class ResetPasswordCounter extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.v(MainActivity.LOG_TAG,"ResetPasswordCounter onStartCommand called");
    new SavePrefs(this).savePassword(0);
    Intent serviceIntent = new Intent(this,ResetPasswordCounter.class);
    PendingIntent pendingIntent = PendingIntent.getService(this, 0, serviceIntent,0);
    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    return START_NOT_STICKY;
  }
}
