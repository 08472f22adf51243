package wa.vdostatus.maker.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * A song's title and artist: from the media store when it knows the file, else the title is the
 * file name without its extension and the artist is empty. Example: "/music/Song One.mp3" gives
 * "Song One".
 */
public class FileNameParts {

    public String title;
    public String artist = "";

    public FileNameParts(Context context, String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        title = dot > 0 ? name.substring(0, dot) : name;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String storedTitle = cursor.getString(0);
                String storedArtist = cursor.getString(1);
                if (storedTitle != null && storedTitle.length() > 0) {
                    title = storedTitle;
                }
                if (storedArtist != null && !MediaStore.UNKNOWN_STRING.equals(storedArtist)) {
                    artist = storedArtist;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
