package com.dorrotra.colombo.cartellaclinica.extra;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * All keys share the default preferences file. Reading a key with a type other than the stored one
 * throws.
 */
public class SharedPreferencesManager {

    //Legge un'impostazione booleana (false se non è mai stata salvata)
    public static boolean getInstance(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    //Legge un'impostazione testuale ("" se non è mai stata salvata)
    public static String getInstanceString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setInstance(Context context, String key, String value) {
        // apply writes to disk in the background, and reads made right after already see the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setInstance(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
