/*
 * Shows the chosen image URIs as square thumbnails, each half the screen wide, with a remove
 * button per cell, and takes drag moves through ItemTouchAdapter. The row count comes from the
 * list passed in, while binding and moves use the shared MakerApplication.uris list, so the two
 * need to hold the same entries.
 */
package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.h.ItemTouchAdapter;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.MakerApplication;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> implements ItemTouchAdapter {
    private ActionListener clickListener = null;
    private Context context;
    private List<Uri> uris = new ArrayList();

    public GridAdapter(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves swap the two entries instead of shifting the ones between them. A drag from 0 to 1
        // matches a move, but a drag from 0 to 3 exchanges only those two and leaves 1 and 2 in
        // place. notifyDataSetChanged rebinds every cell, so click listeners capture fresh
        // positions.
        Collections.swap(MakerApplication.uris, fromPosition, toPosition);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getItemCount() {
        return this.uris.size();
    }

    @Override
    public void onBindViewHolder(GridViewHolder gridViewHolder, final int position) {
        gridViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Uri uri = MakerApplication.uris.get(position);
        Glide.with(this.context).load(uri).into(gridViewHolder.image);
        gridViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is left to the listener, which gets the position, an empty string and
                // false.
                if (clickListener != null) {
                    clickListener.onAction(position, view, "", false);
                }
            }
        });
        gridViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new GridViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, viewGroup, false));
    }

    public void setClickListener(ActionListener listener) {
        this.clickListener = listener;
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView editButton;
        ImageView image;
        ImageView removeButton;

        public GridViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.item_img);
            // Sets the image to a square of half the screen width once, when the holder is
            // created, for example 540 by 540 on a 1080-pixel-wide screen.
            int size = AppUtils.getScreenWidth() / 2;
            this.image.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            this.removeButton = view.findViewById(R.id.ivRemove);
            this.editButton = view.findViewById(R.id.ivEdit);
        }
    }
}
