/*
 * Reads and writes strings in one private SharedPreferences file named brilavan_pay.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences，由PayManager.init传入Context
 */
public class PreferenceUtil {

    private static Context context;

    public static void init(Context ctx) {
        // Storing the application context avoids holding on to a passed Activity. Until init has
        // run, getString and putString throw NullPointerException.
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("brilavan_pay", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
