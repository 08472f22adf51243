package wa.vdostatus.maker.common;

/**
 * Hears CreateVideoService's export, on the main thread: progress in percent, then the finished
 * video's path.
 */
public interface ClipListener {

    void onProgress(float percent);

    void onVideoCreated(String path);

    void onClipsCleared();
}
