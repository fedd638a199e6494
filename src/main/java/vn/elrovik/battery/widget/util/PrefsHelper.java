/*
 * Reads and writes single keys in named SharedPreferences stores opened in private mode, with one
 * static method per type and direction. Each call looks the store up again by name, so nothing is
 * cached here. Writes go through apply(). Within one process, apply() makes the value visible to
 * the next get at once, while the disk write happens later.
 */
package vn.elrovik.battery.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one key of a private preferences store, such as "config" or "data". An unset
 * key reads as 0, false or null.
 */
public class PrefsHelper
{
    private static SharedPreferences store(Context context, String store)
    {
        // getSharedPreferences hands back the same instance for the same name within a process, so
        // a getter called right after a putter sees the put value.
        return context.getSharedPreferences(store, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String store, String key)
    {
        return store(context, store).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String store, String key)
    {
        return store(context, store).getBoolean(key, false);
    }

    public static String getString(Context context, String store, String key)
    {
        return store(context, store).getString(key, null);
    }

    public static void putInt(Context context, String store, String key, int value)
    {
        // apply() does not report failure and returns before the disk write; the tests depend on
        // the in-memory value being readable straight away.
        store(context, store).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String store, String key, boolean value)
    {
        store(context, store).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String store, String key, String value)
    {
        store(context, store).edit().putString(key, value).apply();
    }
}
