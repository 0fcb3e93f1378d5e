package com.lannoren.manager.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. A key is a string resource or a
 * string; an unset value reads as "", 0 or the given default.
 */
public class Prefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringProperty(Context context, int keyRes) {
        return getStringProperty(context, context.getString(keyRes));
    }

    public static String getStringProperty(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setStringProperty(Context context, int keyRes, String value) {
        setStringProperty(context, context.getString(keyRes), value);
    }

    public static void setStringProperty(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanProperty(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanProperty(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntProperty(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntProperty(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongProperty(Context context, int keyRes) {
        return prefs(context).getLong(context.getString(keyRes), 0);
    }

    public static void setLongProperty(Context context, int keyRes, long value) {
        prefs(context).edit().putLong(context.getString(keyRes), value).apply();
    }
}
