package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Android's media store, which Robolectric does not have: a provider for the
 * authority "media" that answers MediaStore.Files queries by walking external storage (hidden
 * folders left out, as the media scanner does). A selection keeps the files whose MIME_TYPE is one
 * of its arguments. The start and the tests register it, as a device has it.
 */
public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        addFiles(cursor, Environment.getExternalStorageDirectory(), selection == null ? null : Arrays.asList(selectionArgs));
        return cursor;
    }

    private void addFiles(MatrixCursor cursor, File dir, List<String> mimeTypes) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                addFiles(cursor, file, mimeTypes);
                continue;
            }
            int dot = name.lastIndexOf('.');
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (dot < 0 || mimeType == null || (mimeTypes != null && !mimeTypes.contains(mimeType))) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Files.FileColumns.TITLE, name.substring(0, dot));
            row.add(MediaStore.Files.FileColumns.DATA, file.getPath());
            row.add(MediaStore.Files.FileColumns.SIZE, file.length());
            row.add(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
            row.add(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
            row.add(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stores nothing and gives null, unlike the media store, which adds a row and gives its Uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
