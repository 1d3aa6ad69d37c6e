/*
 * Places the WayjjangBig widget through Robolectric's AppWidgetManager shadow and runs the service
 * the provider starts. It then moves the main looper on and reads the texts that the service
 * pushes into the widget. Saved preferences pick the service: the first test saves nothing and
 * gets the clock service, while the second saves a start time and gets SosServiceWid. Both tests
 * end by sending ACTION_APPWIDGET_DISABLED and reading the queue of stopped services.
 */
package com.norvofen.wayjjang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.norvofen.wayjjang.activities.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WayjjangBigTest.ShadowWidgetManager.class)
public class WayjjangBigTest {

    /** Robolectric's AppWidgetManager drops updates addressed by provider; this hands them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        /**
         * Hands the update to the overload taking ids, once per widget id of that provider, so
         * getViewFor sees the new views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Set by placeWidget; text() and the view checks look up this widget.
     */
    private int widgetId;
    /**
     * Kept so a test can call onDestroy on the very instance that is ticking.
     */
    private Service running;

    /** Places the widget as the launcher does, then runs the service that it started. */
    private Class<?> placeWidget() throws Exception {
        // createWidget inflates the layout and calls the provider's onUpdate, which starts the
        // service read next.
        widgetId = widgets.createWidget(WayjjangBig.class, R.layout.wayjjang_big);
        Intent started = shadowOf(app).getNextStartedService();
        Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        // Flags 0 and start id 1; onStartCommand starts the service's updates after onCreate.
        running = Robolectric.buildService(service, started).create().startCommand(0, 1).get();
        return service;
    }

    private void tick(int seconds) {
        // Runs the main-looper tasks due within that many seconds of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClockAndATapOpensTheSplash() throws Exception {
        assertEquals(WayjjangBig.UpdateService.class, placeWidget());
        tick(1);
        // The hour is formatted as two-digit 24-hour time, e.g. "09".
        assertEquals(new SimpleDateFormat("HH").format(new Date()), text(R.id.widgethour));
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.widgetnowtime).getVisibility());

        widgets.getViewFor(widgetId).performClick();
        assertEquals(LogoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // AppWidgetProvider's onReceive sends this action on to onDisabled.
        new WayjjangBig().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        Intent stopped = null;
        // Drains the queue and keeps only the last stop.
        for (Intent next; (next = shadowOf(app).getNextStoppedService()) != null; ) stopped = next;
        assertEquals(WayjjangBig.UpdateService.class.getName(), stopped.getComponent().getClassName());

        // a stopped clock posts no further tick
        running.onDestroy();
        // Duration.ZERO means nothing is scheduled, so onDestroy removed the pending tick.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void showsTheTimeSinceTheStartThenTheBeacon() throws Exception {
        // System.currentTimeMillis runs in real time here: the first tick must come within 950 ms
        LogoActivityTest.save("startTime", String.valueOf(System.currentTimeMillis() - 3725_050),
                "beaconname", "city hall", "beaconurl", "http://b");
        assertEquals(WayjjangBig.SosServiceWid.class, placeWidget());
        tick(1);
        // The saved start lies 3725.05 s back: 3725 = 3600 + 2·60 + 5, giving 1 h 2 min 5 s. Up to
        // 0.95 s of real delay keeps the seconds under 6.
        assertEquals("1", text(R.id.widgettexthour));
        assertEquals("2", text(R.id.widgettextmin));
        assertEquals("5", text(R.id.widgettextsec));
        // The message takes the hours and minutes from the same elapsed time, 1 and 2.
        assertEquals("1시간 2분 경과하셨습니다.", text(R.id.widgetovertext));

        tick(5);
        // The saved beacon name and URL are joined with one space.
        assertEquals("city hall http://b", text(R.id.widgetbeaconinfo));
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.widgetbeaconinfo).getVisibility());

        // onReceive restarts SosServiceWid before onDisabled, which must stop it again
        new WayjjangBig().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        List<String> stopped = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(next.getComponent().getClassName());
        // Stops are recorded in order; SosServiceWid's stop from onDisabled is expected second to
        // last, with one more stop after it.
        assertEquals(WayjjangBig.SosServiceWid.class.getName(), stopped.get(stopped.size() - 2));
    }
}
