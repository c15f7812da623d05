/*
 * Reads every key/value pair from an XML resource once, in the constructor, into a string map. The
 * getters convert on demand and never throw for a missing key. Nothing is fetched later, so the
 * values are already final when addListener posts its callback. A resource that cannot be parsed
 * stops construction with IllegalStateException.
 */
package config;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.evtatro.docxreader.docx.docxviewer.document.doc.office.viewer.reader.word.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's config: the key/value entries of res/xml/remote_config_defaults. Each listener is
 * told once the values are ready, on the main thread.
 */
public class RemoteConfig {

    public interface OnConfigUpdatedListener {
        void onConfigUpdated();
    }

    private final Map<String, String> values = new HashMap<>();

    public RemoteConfig(Context context) {
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults)) {
            String tag = null;
            String key = null;
            // Text is taken only while inside a key or value element, and END_TAG clears the tag
            // so whitespace between elements is ignored. A value is stored under the most recent
            // key, so each value must come after its key. An empty value element produces no TEXT
            // event and so adds no entry.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable remote_config_defaults", e);
        }
    }

    public void addListener(final OnConfigUpdatedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConfigUpdated();
            }
        });
    }

    public String getString(String key) {
        String value = values.get(key);
        // A missing key gives an empty string, which getLong turns into 0 and getBoolean into
        // false.
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        // Boolean.parseBoolean is true only for "true" in any letter case, so every other value is
        // false.
        return Boolean.parseBoolean(getString(key));
    }
}
