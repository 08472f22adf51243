/*
 * Posted by SaveRingtoneThread after a clean write; on the UI thread run hands the thread's title,
 * path and duration, plus the written file, to onSaveComplete.
 */
package wa.vdostatus.maker;

import java.io.File;

class SaveSuccessRunnable implements Runnable {
    final SaveRingtoneThread thread;
    final File file;

    SaveSuccessRunnable(SaveRingtoneThread thread, File file) {
        this.thread = thread;
        this.file = file;
    }

    @Override
    public void run() {
        thread.activity.onSaveComplete(thread.title,
                thread.outputPath,
                file,
                thread.duration);
    }
}
