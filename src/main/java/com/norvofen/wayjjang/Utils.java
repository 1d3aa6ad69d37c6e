/*
 * Tells whether a service is running by scanning the system's running-services list for a matching
 * class.
 */
package com.norvofen.wayjjang;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

    /**
     * True when the running services include the given class.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry, and matching uses the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
