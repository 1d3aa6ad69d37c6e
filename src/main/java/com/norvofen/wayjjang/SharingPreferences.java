/*
 * Wraps one private SharedPreferences file and reads string values, returning the given default
 * when a key is absent. NAME is package-visible so the tests write to the same file.
 */
package com.norvofen.wayjjang;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept as strings in one SharedPreferences file.
 */
public class SharingPreferences {
    static final String NAME = "wayjjang";

    private SharedPreferences preferences;

    public SharingPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
