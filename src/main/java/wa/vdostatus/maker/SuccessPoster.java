package wa.vdostatus.maker;

import java.io.File;

/**
 * Posted only after saving and re-opening succeed. It hands title, path, written file and duration
 * back to the activity.
 */
class SuccessPoster implements Runnable {

    final RingtoneSaveThread thread;
    final File file;

    SuccessPoster(RingtoneSaveThread thread, File file) {
        this.thread = thread;
        this.file = file;
    }

    @Override
    public void run() {
        thread.activity.saveAudioFile(thread.title,  thread.path, file, thread.duration);
    }
}
