/*
 * Reads and writes strings in the private preferences file app_manager, and commits each write or
 * remove at once.
 */
package com.alrolio.tftc.util;

import android.content.Context;
import android.content.SharedPreferences;

// String store of the application (BaseApplication.appManager); getString gives null for a missing key.
public class SharedPrefsHelper {
    private final SharedPreferences prefs;

    public SharedPrefsHelper(Context context) {
        prefs = context.getSharedPreferences("app_manager", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread, and its success flag is dropped; put
     * behaves the same way.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
