/*
 * Declares an abstract RecyclerView adapter over plain ViewHolder with no members of its own.
 */
package wa.vdostatus.maker.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class UnusedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
