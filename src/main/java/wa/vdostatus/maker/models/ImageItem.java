package wa.vdostatus.maker.models;

/**
 * An animation from the server: the addresses of its frames, a thumbnail and the time each frame
 * shows. Its frames are kept in the folder named by folder and file name together, so the id makes
 * that folder its own.
 */
public class ImageItem {

    private final String id;
    private final String folder;
    private final String[] urls;
    private final String thumbnailPath;
    private final String frameTime;

    public ImageItem(String id, String folder, String[] urls, String thumbnailPath, String frameTime) {
        this.id = id;
        this.folder = folder;
        this.urls = urls;
        this.thumbnailPath = thumbnailPath;
        this.frameTime = frameTime;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return id;
    }

    public String[] getUrls() {
        return urls;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * The time in milliseconds each frame shows (the server's wal_time).
     */
    public String getFrameTime() {
        return frameTime;
    }
}
