/*
 * Binds media items into square thumbnails a third of the screen wide and loads each item's value
 * as a URI through Glide. On each bind it also sets the progress bar from the item's loaded state
 * and the checked flag, and the selected icon from the selected flag. Tapping a thumbnail passes
 * the position and the item's value to the registered ActionListener, with false as the last
 * argument.
 */
package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.utils.MediaItem;

/**
 * A grid of media thumbnails. items, checkedFlags and selectedFlags are read at the same
 * position, so each flag list needs an entry for every item.
 */
public class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.MultiSelectViewHolder> {
    private ActionListener clickListener = null;
    private List<Boolean> checkedFlags = new ArrayList<>();
    private Context context;
    private List<MediaItem> items = new ArrayList<>();
    private int itemHeight;
    private int itemWidth;
    private List<Boolean> selectedFlags = new ArrayList<>();
    private RequestOptions thumbOptions;

    public MultiSelectAdapter(Context context, List<MediaItem> items, List<Boolean> checkedFlags, List<Boolean> selectedFlags) {
        this.context = context;
        this.items = items;
        this.checkedFlags = checkedFlags;
        this.selectedFlags = selectedFlags;
        // Computed once, at construction: on a 1080-pixel-wide screen each cell is 360 by 360,
        // plus the margins set at bind time.
        this.itemWidth = this.context.getResources().getDisplayMetrics().widthPixels / 3;
        this.itemHeight = this.itemWidth;
        this.thumbOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Every visible property is set on each bind, because a recycled holder otherwise keeps the
     * previous row's image, progress and icon state.
     */
    public void onBindViewHolder(MultiSelectViewHolder multiSelectViewHolder, final int position) {
        // The item's value is parsed as a URI string for loading and is captured for the click
        // listener.
        final String path = this.items.get(position).getValue();
        multiSelectViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onAction(position, view, path, false);
                }
            }
        });

        // New params replace the inflated ones on each bind. Their RelativeLayout type expects the
        // image's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        // Margins are raw pixels, so each cell takes 10 pixels more than itemWidth in each
        // direction.
        rp.setMargins(5, 5, 5, 5);

        multiSelectViewHolder.image.setLayoutParams(rp);

        if (items.get(position).isLoaded()) {
            RequestBuilder<Drawable> request = Glide.with(context).load(Uri.parse(path));
            request.apply(thumbOptions);
            request.into(multiSelectViewHolder.image);
        } else {
            RequestBuilder<Drawable> request = Glide.with(context).load(Uri.parse(path));
            request.apply(thumbOptions);
            request.into(multiSelectViewHolder.image);
        }

        multiSelectViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Checked items and loaded ones hide the progress bar. Unchecked items that are not loaded
        // show it.
        if (!checkedFlags.get(position)) {
            if (!items.get(position).isLoaded()) {
                multiSelectViewHolder.progress.setVisibility(View.VISIBLE);
            } else {
                multiSelectViewHolder.progress.setVisibility(View.INVISIBLE);
            }
        } else {
            multiSelectViewHolder.progress.setVisibility(View.INVISIBLE);
        }

        // The selected icon shows when the selected flag is false and hides when it is true.
        if (!selectedFlags.get(position)) {
            multiSelectViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {

            multiSelectViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public MultiSelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MultiSelectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_multipleselect, viewGroup, false));
    }

    public void setClickListener(ActionListener listener) {
        this.clickListener = listener;
    }

    public static class MultiSelectViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ProgressBar progress;
        ImageView selectedIcon;

        public MultiSelectViewHolder(View view) {
            // Views are looked up once per holder, so binds reuse them without searching the
            // layout again.
            super(view);
            this.image = view.findViewById(R.id.ImgSample);
            this.selectedIcon = view.findViewById(R.id.ivSelected);
            this.progress = view.findViewById(R.id.progressBar);
        }
    }
}
