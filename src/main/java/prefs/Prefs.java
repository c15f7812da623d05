/*
 * Wraps one private SharedPreferences file, docx_reader_prefs, behind static getters and putters
 * keyed by string. Every call looks the file up again through LApplication.getAppContext(), so
 * that context must exist before the first call. Each put uses apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a get right after a put
 * already sees the new value.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtatro.docxreader.LApplication;

/**
 * The app's stored settings and counters.
 */
public class Prefs {

    private static SharedPreferences preferences() {
        return LApplication.getAppContext().getSharedPreferences("docx_reader_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
