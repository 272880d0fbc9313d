package com.selrivo.launcher.broadcast;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device admin's status toasts and its disable warning. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminSampleReceiverTest {

  @Test
  public void eachAdminEventShowsItsStatusAndADisableRequestWarns() {
    Application app = RuntimeEnvironment.getApplication();
    DeviceAdminSampleReceiver receiver = new DeviceAdminSampleReceiver();
    String[][] events = {
        {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, "Device admin: enabled"},
        {DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED, "Device admin: disabled"},
        {DeviceAdminReceiver.ACTION_PASSWORD_CHANGED, "Device admin: password changed"}};
    for (String[] event : events) {
      receiver.onReceive(app, new Intent(event[0]));
      assertEquals(event[1], ShadowToast.getTextOfLatestToast());
    }
    assertEquals("Disabling the device admin lets the launcher be removed.",
        receiver.onDisableRequested(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)).toString());
  }
}
