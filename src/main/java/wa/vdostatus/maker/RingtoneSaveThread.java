/*
 * Background thread that writes the selected frame range of the activity's sound file to a path
 * and re-opens it through SoundFile.create. It then dismisses the loading dialog and posts
 * SuccessPoster or ErrorPoster to the activity's handler. It reads soundFile, startFrame,
 * endFrame, loadingDialog and handler directly from the activity, so these must be set before
 * start.
 */
package wa.vdostatus.maker;

import android.util.Log;

import java.io.File;

import wa.vdostatus.maker.audio.SoundFile;

class RingtoneSaveThread extends Thread {

    final EditorActivity activity;
    final String path;
    final CharSequence title;
    final int duration;

    RingtoneSaveThread(EditorActivity activity, String path, CharSequence title, int duration) {
        this.activity = activity;
        this.path = path;
        this.title = title;
        this.duration = duration;
    }

    @Override
    public void run() {
        Exception err = null;
        // create the ringtone file
        File outFile = new File(path);
        try {
            // The third argument is a frame count, endFrame minus startFrame; e.g. frames 100 to
            // 400 write 300 frames.
            activity.soundFile.writeFile(outFile, activity.startFrame, activity.endFrame - activity.startFrame);

            Log.d("ringtone111_try", "try");

            SoundFile.ProgressCallback progressListener =
                    new SoundFile.ProgressCallback() {
                        @Override
                        public boolean onProgress(double fractionComplete) {
                            return true;
                        }
                    };

            Log.d("ringtone111_try1111", "try");
            // re-open the saved file
            SoundFile.create(path, progressListener);
        }

        catch (final Exception e) {
            Log.d("ringtone111_catch", "catch");
            Log.d("ringtone111_e", String.valueOf(e));
            activity.loadingDialog.dismiss();
            EditorActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Do nothing;
                }
            });
            CharSequence errorMessage;
            // A full disk gets its own message and a null exception, so only other failures pass
            // their exception on.
            if (e.getMessage() != null && e.getMessage().equals("No space left on device")) {
                errorMessage = activity.getResources().getText(R.string.no_space_error);
                err = null;
            } else {
                errorMessage = activity.getResources()
                        .getText(R.string.write_error);
                err = e;
            }

            Runnable runnable = new ErrorPoster(this, errorMessage, err);
            // The return keeps the success post below from also running.
            activity.handler.post(runnable);
            return;
        }

        activity.loadingDialog.dismiss();
        activity.handler.post(new SuccessPoster(this, outFile));
    }
}
