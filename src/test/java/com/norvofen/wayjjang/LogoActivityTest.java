/*
 * Robolectric tests of the splash screen: what it loads from the shared settings file, when it
 * moves on, and when it restarts the overlay service. Settings are written straight into the
 * preferences file before the activity is built. The looper clock is advanced by hand to pass the
 * splash delay.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvofen.wayjjang.activities.LogoActivity;
import com.norvofen.wayjjang.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void save(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharingPreferences.NAME, 0).edit();
        // Keys and values alternate in the arguments; commit writes synchronously, so the activity
        // sees the values when it starts.
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
    }

    @Test
    public void loadsGuardiansAndOpensMainAfterThreeSeconds() {
        save("guardian1", "01011112222", "guardianname1", "mom", "guardian2", "01033334444");
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class).setup();
        // Two guardian numbers were saved, so the count is 2; guardian 2 has no name and still
        // counts.
        assertEquals(2, Datas.getGuardiancount());
        // Nothing starts before the three-second delay has passed.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen replaces the splash's task instead of stacking on it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void restartsTheOverlayServiceOnlyWithOverlayPermission() {
        save("servicew", "1");
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(LogoActivity.class).setup();
        // With servicew set to "1" but no overlay permission, no service is started.
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertEquals(SOSIconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
