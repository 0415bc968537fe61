/*
 * Stores string preferences in one private SharedPreferences file named <package>_pref; both
 * methods open that same file, and an unset key reads as an empty string.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    public static String readPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_pref", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void writePref(String key, String value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following readPref already sees the new value.
        edit.apply();
    }
}
