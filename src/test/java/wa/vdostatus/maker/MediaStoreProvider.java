package wa.vdostatus.maker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's media store for a run (authority "media"): audio and video rows that the app's
 * queries read and its inserts add to, each on the volume and in the table its Uri names
 * ("internal" or "external"; "audio", "video", or "file" for all). Like the real one, it names a
 * row's file (display name) after its path when the inserter gives none.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " volume TEXT, media TEXT, _display_name TEXT, artist TEXT, duration INTEGER, is_music INTEGER, mime_type TEXT, _size INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("media", projection, onVolume(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(values.getAsString(MediaStore.MediaColumns.DATA)).getName());
        }
        values.put("volume", uri.getPathSegments().get(0));
        values.put("media", uri.getPathSegments().get(1));
        return ContentUris.withAppendedId(uri, db.insert("media", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("media", onVolume(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("media", values, onVolume(uri, selection), args);
    }

    private static String onVolume(Uri uri, String selection) {
        String media = uri.getPathSegments().get(1);
        String volume = "volume = '" + uri.getPathSegments().get(0) + "'" + (media.equals("file") ? "" : " AND media = '" + media + "'");
        return selection == null ? volume : volume + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
