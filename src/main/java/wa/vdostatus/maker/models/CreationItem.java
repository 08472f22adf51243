package wa.vdostatus.maker.models;

import java.util.ArrayList;

/**
 * One saved creation: a folder of videos, shown by the first video's path.
 */
public class CreationItem {

    private final String path;
    private final String folderName;
    private final ArrayList<String> videoList;

    public CreationItem(String path, String folderName, ArrayList<String> videoList) {
        this.path = path;
        this.folderName = folderName;
        this.videoList = videoList;
    }

    public String getPath() {
        return path;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }
}
