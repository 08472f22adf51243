package wa.vdostatus.maker.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import wa.vdostatus.maker.R;

/**
 * The dialog the start screen's back button opens: it asks whether to leave, and Yes finishes the
 * activity.
 */
public class AdDialogHelper {

    /**
     * message is the question asked; null asks the usual one.
     */
    public static AlertDialog show(final Activity activity, String message) {
        return new AlertDialog.Builder(activity)
                .setMessage(message != null ? message : activity.getString(R.string.exit_question))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
