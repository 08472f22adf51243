/*
 * The save thread posts this runnable to the activity handler to report a failed write to
 * handleFatalError, tagged "WriteError".
 */
package wa.vdostatus.maker;

class ErrorPoster implements Runnable {

    final RingtoneSaveThread thread;
    final CharSequence message;
    final Exception exception;

    ErrorPoster(RingtoneSaveThread thread, CharSequence message, Exception exception) {
        this.thread = thread;
        this.message = message;
        this.exception = exception;
    }

    @Override
    public void run() {
        thread.activity.handleFatalError("WriteError",message,exception);
    }
}
