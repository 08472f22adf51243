/*
 * A mutable holder for one status item: title, file path, thumbnail, timestamp, duration, list
 * position and favourite flag. Every field is public, so callers may read or write fields directly
 * as well as through the setters.
 */
package wa.vdostatus.maker.utils;

public class StatusInfo {


    public String thumbnail,path, title;
    public long timestamp;
    // The song's length in milliseconds, as CreateVideoService reads it.
    public long duration;

    public int position;
    public StatusInfo() {
    }



    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
    public String getPath() {
        return path;
    }



    public void setTitle(String mTitle) {
        title = mTitle;
    }

    public void setPath(String mPath) {
        path = mPath;
    }

    /**
     * favorite has a setter but no getter, so readers use the field itself.
     */
    public boolean favorite;
    public void setFavorite(boolean fav) {
          favorite = fav;
    }
    public void setPosition(int pos) {
        position = pos;
    }

    public void setThumbnail(String mThumbnail) {
        thumbnail = mThumbnail;
    }
    public void setTimestamp(long mtimestamp) {
        timestamp = mtimestamp;
    }
    public void setDuration(long time) {

        }
}
