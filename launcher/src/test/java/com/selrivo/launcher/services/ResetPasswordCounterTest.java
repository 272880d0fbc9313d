package com.selrivo.launcher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selrivo.launcher.MainActivity;
import com.selrivo.vivishupdater.prefs.SavePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm that the home screen sets resets the password counter and is then cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordCounterTest {

  @Test
  public void theAlarmResetsTheCounterAndCancelsItself() {
    Application app = RuntimeEnvironment.getApplication();
    new SavePrefs(app).prefs.edit().putInt("password", 3).commit();
    Robolectric.buildActivity(MainActivity.class).setup();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    assertEquals(1, alarms.getScheduledAlarms().size());

    Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
    Robolectric.buildService(ResetPasswordCounter.class, fired).create().startCommand(0, 1);
    assertEquals(0, new SavePrefs(app).prefs.getInt("password", -1));
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }
}
