/*
 * Carries a save failure from SaveRingtoneThread to the UI thread, where run passes the chosen
 * message and exception to the activity's handleFatalError under the "WriteError" label.
 */
package wa.vdostatus.maker;

class SaveErrorRunnable implements Runnable {
    final SaveRingtoneThread thread;
    final CharSequence text;
    final Exception error;

    SaveErrorRunnable(SaveRingtoneThread thread, CharSequence text, Exception error) {
        this.thread = thread;
        this.text = text;
        this.error = error;
    }

    @Override
    public void run() {
        thread.activity.handleFatalError(
                "WriteError",
                text,
                error);
    }
}
