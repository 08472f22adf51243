package wa.vdostatus.maker.utils;

/**
 * One row of a picker: a value (an image address, or a quote's text) and the path it comes from
 * (the same address, or the quote's category id). Loaded items are at hand already and need no
 * progress bar.
 */
public class MediaItem {

    private final String value;
    private final String path;
    private final boolean loaded;

    public MediaItem(String id, String value, String path, boolean loaded) {
        this.value = value;
        this.path = path;
        this.loaded = loaded;
    }

    public String getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
