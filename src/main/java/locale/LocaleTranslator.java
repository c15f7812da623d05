/*
 * Singleton that looks up a text as a string resource name in the app's package at each call, so
 * the result follows the current configuration's language.
 */
package locale;

import android.content.Context;

import com.evtatro.docxreader.LApplication;

/**
 * Gives a text in the app's language: the string resource named by the text where there is one,
 * else the text itself.
 */
public class LocaleTranslator {

    private static final LocaleTranslator INSTANCE = new LocaleTranslator();

    public static LocaleTranslator getInstance() {
        return INSTANCE;
    }

    public String translate(String text) {
        Context context = LApplication.getAppContext();
        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, and the text then comes
        // back unchanged.
        return id == 0 ? text : context.getString(id);
    }
}
