package com.selrivo.launcher.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.selrivo.launcher.MainActivity;
import com.selrivo.vivishupdater.CustomViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The home screen's service lays the touch-eating overlay over the top of the screen. */
@RunWith(RobolectricTestRunner.class)
public class DisableNotificationDrawerServiceTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void enableOverlay() {
    MainActivity.overlayDisabled = false;
  }

  private List<View> overlaysAfterStart() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent service = shadowOf(home).getNextStartedService();
    Robolectric.buildService(DisableNotificationDrawerService.class, service).create().startCommand(0, 1);
    ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    List<View> overlays = new ArrayList<>();
    for (View view : windowManager.getViews()) {
      if (view instanceof CustomViewGroup) {
        overlays.add(view);
      }
    }
    return overlays;
  }

  @Test
  public void overlayCoversTheTopOfTheScreenWhenAllowed() {
    ShadowSettings.setCanDrawOverlays(true);
    List<View> overlays = overlaysAfterStart();

    assertEquals(1, overlays.size());
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays.get(0).getLayoutParams();
    assertEquals(Gravity.TOP, params.gravity);
    assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
    assertEquals((int) (32 * app.getResources().getDisplayMetrics().scaledDensity), params.height);
  }

  @Test
  public void noOverlayWithoutThePermissionOrWhenDisabled() {
    ShadowSettings.setCanDrawOverlays(false);
    assertEquals(0, overlaysAfterStart().size());

    ShadowSettings.setCanDrawOverlays(true);
    MainActivity.overlayDisabled = true;
    assertEquals(0, overlaysAfterStart().size());
  }
}
