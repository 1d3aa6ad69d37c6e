/*
 * Runs as a foreground service so the floating icon can stay while the app is in the background.
 * onCreate posts the required notification and then adds an ImageView to the WindowManager as an
 * overlay window. onDestroy removes that same view, so the icon lives exactly as long as the
 * service.
 */
package com.norvofen.wayjjang;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvofen.wayjjang.activities.LogoActivity;

/**
 * Foreground service that shows the app icon floating over other apps. A tap on the icon opens
 * the app at its splash, as the widget's tap does.
 */
public class SOSIconService extends Service {
    private static final String CHANNEL_ID = "sosicon";
    private static final int NOTIFICATION_ID = 1;

    private WindowManager windowManager;
    private ImageView icon;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so a low-importance channel is created
        // first; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "WayJJang", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle("WayJJang").build());

        icon = new ImageView(this);
        icon.setImageResource(R.drawable.app_icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LogoActivity.class);
                // Required because the activity is started from a service context, which has no
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Overlays use TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before it.
        // FLAG_NOT_FOCUSABLE sends key input to the app underneath while the icon still gets taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pins the icon to the top-start corner, as the params' x and y stay 0.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(icon, params);
    }

    @Override
    public void onDestroy() {
        // Removes the window added in onCreate; without this the icon would stay on screen after
        // the service stops.
        windowManager.removeView(icon);
        super.onDestroy();
    }
}
