/*
 * Checks under Robolectric that SOSIconService, once created, runs in the foreground with a
 * notification and adds one overlay view to the window manager. Clicking that view should open
 * LogoActivity in a new task, and destroying the service should take the view away again.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.norvofen.wayjjang.activities.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SOSIconServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsAFloatingIconThatOpensTheApp() {
        // create() runs only onCreate, so the notification and the overlay must both come from
        // onCreate, not from onStartCommand.
        ServiceController<SOSIconService> controller = Robolectric.buildService(SOSIconService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // The shadow window manager records each view added through addView, so the overlay can be
        // counted and clicked here.
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        assertEquals(1, views.size());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).type);

        views.get(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), started.getComponent().getClassName());
        // A service context can only start an activity with FLAG_ACTIVITY_NEW_TASK; Android throws
        // without it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        controller.destroy();
        // destroy() runs onDestroy, so an empty list means the service removed its own overlay.
        assertTrue(windowManager.getViews().isEmpty());
    }
}
