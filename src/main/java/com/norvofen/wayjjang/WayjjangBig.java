/*
 * Drives a home-screen widget that shows a live clock, or, once a start time is saved in
 * preferences, the time elapsed since then, alternating with saved beacon text. On every
 * broadcast, updateWidget reads the startTime preference, stops both nested services and starts
 * the one that suits the mode. Each service repaints the whole widget once a second from a Handler
 * loop. Each one ends itself when the static flags show that the other mode is active. The static
 * fields are the state that the provider and the services share.
 */
package com.norvofen.wayjjang;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.norvofen.wayjjang.activities.LogoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WayjjangBig extends AppWidgetProvider {

	/**
	 * Assigned by updateWidget. SosServiceWid.onCreate reads it, and if it is still null there,
	 * the catch in that method puts the service into clock mode.
	 */
	public static SharingPreferences sh;
	/**
	 * When true, a running SosServiceWid stops itself at its next tick.
	 */
	public static boolean overservice;
	/**
	 * When true, a running UpdateService stops itself at its next tick. updateWidget always gives
	 * this flag and overservice opposite values.
	 */
	public static boolean endServiceFlag = false;
	public static ComponentName mService;

	/**
	 * Makes a tap on the widget open LogoActivity and refreshes the service choice, then pushes
	 * these views for one widget id.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.wayjjang_big);

		views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, new Intent(context, LogoActivity.class), 0));

		sh = new SharingPreferences(context);
		
		WayjjangBig.updateWidget(context, appWidgetManager);

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	static void updateWidget(Context context, AppWidgetManager appWidgetManager) {

		sh = new SharingPreferences(context);

		// An empty startTime means no timing is under way, so clock mode is chosen. overservice
		// ends any elapsed-time loop, and endServiceFlag false lets the clock loop keep running.
		if (sh.get("startTime", "").equalsIgnoreCase("")) {

			endServiceFlag = false;
			overservice = true;

			try {
				// A failure to stop a service is ignored. Both services are stopped before the one
				// for this mode starts.
				context.stopService(new Intent(context, WayjjangBig.UpdateService.class));
			} catch (Exception e) {}

			try {
				context.stopService(new Intent(context, WayjjangBig.SosServiceWid.class));
			} catch (Exception e) {}

			mService = context.startService(new Intent(context, WayjjangBig.UpdateService.class));

		} else {
			// A saved startTime selects elapsed mode, the mirror image of the branch above: the
			// clock loop is told to end, and SosServiceWid starts.
			endServiceFlag = true;
			overservice = false;

			try {
				context.stopService(new Intent(context, WayjjangBig.SosServiceWid.class));
			} catch (Exception e) {}

			try {
				context.stopService(new Intent(context, WayjjangBig.UpdateService.class));
			} catch (Exception e) {}

			mService = context.startService(new Intent(context, WayjjangBig.SosServiceWid.class));
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// Runs for every broadcast, before super dispatches it to onUpdate, onDisabled and the
		// rest. An update broadcast therefore reaches updateWidget again, once per id, through
		// updateAppWidget.
		WayjjangBig.updateWidget(context, appWidgetManager);
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		// Enter relevant functionality for when the first widget is created
	}

	@Override
	public void onDisabled(Context context) {
		// When the last widget is removed, both loops end, whichever one is running.
		context.stopService(new Intent(context, WayjjangBig.SosServiceWid.class));
		context.stopService(new Intent(context, WayjjangBig.UpdateService.class));
	}

	/**
	 * Shows the time elapsed since the saved startTime, cycling with the beacon text. It falls
	 * back to a plain clock when reading preferences failed in onCreate.
	 */
	public static class SosServiceWid extends Service implements Runnable {

		private static final int TIMER_PERIOD = 1000;
		private Handler mHandler;

		private long startTime;
		private long curTime;

		/**
		 * 0 after a normal onCreate. 1 when reading preferences threw, which sends run to the
		 * clock branch.
		 */
		int check = 0;

		private boolean isbeacon = false;
		private String beacons;
		/**
		 * Tick counter held in a char; run uses it to time the switch between elapsed time and
		 * beacon text.
		 */
		private char countname = 0;

		/**
		 * Locale.UK gives English weekday names. The hour, minute and second formats use the
		 * default locale.
		 */
		SimpleDateFormat sdd = new SimpleDateFormat("yyyy. MM. dd EEEE", Locale.UK);
		SimpleDateFormat shh = new SimpleDateFormat("HH");
		SimpleDateFormat shm = new SimpleDateFormat("mm");
		SimpleDateFormat shs = new SimpleDateFormat("ss");

		@Override
		public void onCreate() {

			try {
				mHandler = new Handler();

				// A saved value that is not a number throws NumberFormatException here, which sets
				// check to 1.
				if(!sh.get("startTime", "").equalsIgnoreCase(""))
					startTime = Long.parseLong(sh.get("startTime", ""));

				// Beacon text is shown only when beaconname is non-empty; it is the name and the
				// url joined by a space.
				if(!sh.get("beaconname", "").equalsIgnoreCase("")) {
					isbeacon = true;
					beacons = sh.get("beaconname", "") + " " + sh.get("beaconurl", "");
				}

				countname = 0;

			} catch(Exception e) {
				check = 1;
			}
		}

		@Override
		public void onStart(Intent intent, int startId) {
			// The first tick comes one second after the start; after that, run reschedules itself.
			mHandler.postDelayed(this, TIMER_PERIOD);
		}

		@Override
		public void onDestroy() {
			// Drops the pending tick so that run cannot fire after the service is gone.
			mHandler.removeCallbacks(this);
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}

		@Override
		public void run() {

			curTime = System.currentTimeMillis();

			RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.wayjjang_big);

			views.setTextViewText(R.id.widgetdate, sdd.format(new Date(curTime)));

			if(check == 0){

				// With beacon text, countname values 5 to 8 show the text and 0 to 4 show elapsed
				// time. At 8 the reset to 0 is followed by the increment below, giving ...7, 8, 1,
				// 2, 3, 4, 5... So the first pass shows five elapsed ticks, and later passes show
				// four elapsed ticks and then four beacon ticks.
				if(isbeacon && countname >= 5) {
					views.setViewVisibility(R.id.widgetnowtime, View.INVISIBLE);
					views.setViewVisibility(R.id.widgetovertimel, View.INVISIBLE);
					views.setViewVisibility(R.id.widgetbeaconinfo, View.VISIBLE);

					views.setTextViewText(R.id.widgetbeaconinfo, beacons);
					if(countname > 7) countname = 0;
				} else {
					// Elapsed whole seconds. For example, 3725 s gives hour 1, min (3725 % 3600) /
					// 60 = 2 and sec 5.
					curTime = (curTime - startTime) / 1000;

					int hour = (int) curTime / 3600;
					int min = (int) (curTime % 3600) / 60;
					int sec = (int) curTime % 60;

					views.setViewVisibility(R.id.widgetnowtime, View.INVISIBLE);
					views.setViewVisibility(R.id.widgetovertimel, View.VISIBLE);
					views.setViewVisibility(R.id.widgetbeaconinfo, View.GONE);

					views.setTextViewText(R.id.widgettexthour, Integer.toString(hour));
					views.setTextViewText(R.id.widgettextmin, Integer.toString(min));
					views.setTextViewText(R.id.widgettextsec, Integer.toString(sec));

					// The sentence states the hours and minutes; the seconds appear only in the
					// separate fields above.
					views.setTextViewText(R.id.widgetovertext, hour + "시간 " + min + "분 경과하셨습니다.");
				}

				// Updating by ComponentName replaces the views of every widget of this provider,
				// not of a single id.
				AppWidgetManager.getInstance(this).updateAppWidget(
						new ComponentName(this, WayjjangBig.class), views);

				countname++;

				// The flag is checked after painting, so a mode switch still shows one last frame
				// from this loop.
				if(overservice) {
					stopSelf();
					return;
				}

				mHandler.postDelayed(this, TIMER_PERIOD);
			} else {
				// Clock fallback, with the same display as UpdateService, but this loop ends on
				// overservice instead of endServiceFlag.
				curTime = System.currentTimeMillis();

				views.setViewVisibility(R.id.widgetnowtime, View.VISIBLE);
				views.setViewVisibility(R.id.widgetovertimel, View.INVISIBLE);
				views.setViewVisibility(R.id.widgetbeaconinfo, View.GONE);

				views.setTextViewText(R.id.widgethour, shh.format(new Date(curTime)));
				views.setTextViewText(R.id.widgetmin, shm.format(new Date(curTime)));
				views.setTextViewText(R.id.widgetdate, sdd.format(new Date(curTime)));
				views.setTextViewText(R.id.widgetsec, shs.format(new Date(curTime)));

				AppWidgetManager.getInstance(this).updateAppWidget(
						new ComponentName(this, WayjjangBig.class), views);

				if(overservice) {
					stopSelf();
					return;
				}
				mHandler.postDelayed(this, TIMER_PERIOD);
			}
		}
	}

	/**
	 * Plain clock mode: shows the current hour, minute, second and date, refreshed every second
	 * until endServiceFlag is set.
	 */
	public static class UpdateService extends Service implements Runnable {
		private static final int TIMER_PERIOD = 1000;
		private Handler mHandler;

		private long preTime;
		private long curTime;

		SimpleDateFormat sdd = new SimpleDateFormat("yyyy. MM. dd EEEE", Locale.UK);
		SimpleDateFormat shh = new SimpleDateFormat("HH");
		SimpleDateFormat shm = new SimpleDateFormat("mm");
		SimpleDateFormat shs = new SimpleDateFormat("ss");

		@Override
		public void onCreate() {
			mHandler = new Handler();
		}

		@Override
		public void onStart(Intent intent, int startId) {
			preTime = System.currentTimeMillis();
			mHandler.postDelayed(this, TIMER_PERIOD);
		}

		@Override
		public void onDestroy() {
			mHandler.removeCallbacks(this);
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}

		@Override
		public void run() {

			curTime = System.currentTimeMillis();

			RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.wayjjang_big);

			views.setViewVisibility(R.id.widgetnowtime, View.VISIBLE);
			views.setViewVisibility(R.id.widgetovertimel, View.INVISIBLE);
			views.setViewVisibility(R.id.widgetbeaconinfo, View.GONE);

			views.setTextViewText(R.id.widgethour, shh.format(new Date(curTime)));
			views.setTextViewText(R.id.widgetmin, shm.format(new Date(curTime)));
			views.setTextViewText(R.id.widgetdate, sdd.format(new Date(curTime)));
			views.setTextViewText(R.id.widgetsec, shs.format(new Date(curTime)));

			AppWidgetManager.getInstance(this).updateAppWidget(
					new ComponentName(this, WayjjangBig.class), views);

			// updateWidget sets endServiceFlag when it finds a saved startTime and starts
			// SosServiceWid.
			if(endServiceFlag) {
				stopSelf();
				return;
			}

			mHandler.postDelayed(this, TIMER_PERIOD);
		}
	}
}
