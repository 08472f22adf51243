/*
 * Both outcomes reach the UI thread as a runnable posted on activity.handler: SaveSuccessRunnable
 * after a clean write, SaveErrorRunnable after any exception. The save dialog is dismissed on the
 * worker before either is posted.
 */
package wa.vdostatus.maker;

import android.util.Log;

import java.io.File;

import wa.vdostatus.maker.audio.SoundFile;

/**
 * Writes the chosen frames to outputPath off the UI thread and reports back through
 * activity.handler. startFrame and endFrame are read when run executes, so changes made after
 * saving began are what get written.
 */
class SaveRingtoneThread extends Thread {
    final SongEditActivity activity;
    final String outputPath;
    final CharSequence title;
    final int duration;

    SaveRingtoneThread(SongEditActivity activity, String outputPath, CharSequence title, int duration) {
        this.activity = activity;
        this.outputPath = outputPath;
        this.title = title;
        this.duration = duration;
    }

    @Override
    public void run() {
        File outFile = new File(this.outputPath);

        try {
            // The last argument is a frame count, not an end frame: startFrame 100 and endFrame
            // 400 write 300 frames.
            activity.soundFile.writeFile(outFile,
                    activity.startFrame,
                    activity.endFrame - activity.startFrame);
            Log.d("ringtone111_try", "try");

            final SoundFile.ProgressCallback progressListener = new SoundFile.ProgressCallback() {
                public boolean onProgress(double fractionComplete) {
                    return true;
                }
            };

            Log.d("ringtone111_try1111", "try");
            // Opens the written file again with a callback that always returns true; an exception
            // thrown here takes the same error path as a failed write.
            SoundFile.create(outputPath, progressListener);

        } catch (Exception e) {
            Log.d("ringtone111_catch", "catch");
            Log.d("ringtone111_e", String.valueOf(e));

            activity.progressDialog.dismiss();
            CharSequence errorMessage;
            Exception exception;
            // Only an exception whose message is exactly this text gets the no-space message, and
            // it is passed on with a null exception; any other exception is passed on together
            // with the write-error text.
            if ("No space left on device".equals(e.getMessage())) {
                errorMessage = activity.getResources()
                        .getText(R.string.no_space_error);
                exception = null;
            } else {
                errorMessage = activity.getResources()
                        .getText(R.string.write_error);
                exception = e;
            }
            // Posted rather than called, so the activity's dialog is built on the thread that owns
            // handler.
            Runnable runnable = new SaveErrorRunnable(this, errorMessage, exception);
            activity.handler.post(runnable);
            return;
        }
        activity.progressDialog.dismiss();
        Runnable runnable = new SaveSuccessRunnable(this, outFile);
        activity.handler.post(runnable);
    }
}
