package wa.vdostatus.maker.i;

import android.view.View;

/**
 * Hears a click in a list row: the row's position, the view clicked, the row's value and a flag
 * the adapter chooses.
 */
public interface ActionListener {

    void onAction(int position, View view, String value, boolean flag);
}
