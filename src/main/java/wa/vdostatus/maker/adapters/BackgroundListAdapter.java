package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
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
 * Feeds a RecyclerView of background thumbnails, loading each MediaItem's path through Glide into
 * a 55dp square with image_thumb as the placeholder. Two Boolean lists run parallel to the items
 * by position: one decides the progress bar and the other the selection overlay. All three lists
 * are kept by reference, not copied, so the caller changes them in place and then notifies the
 * adapter. Each flag list must be at least as long as the items list. Taps on a thumbnail go to
 * the ActionListener set through setOnItemClickListener.
 */
public class BackgroundListAdapter extends RecyclerView.Adapter<BackgroundListAdapter.BackgroundViewHolder> {

    private Context context;
    private List<MediaItem> items = new ArrayList<>();
    private List<Boolean> visibilityFlags = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private ActionListener itemClickListener = null;
    private RequestOptions requestOptions;

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView selectedImage;
        ProgressBar progressBar;

        public BackgroundViewHolder(View itemView) {
            this(itemView, R.id.ivRowBackground);
        }

        /** A row whose picture is the view imageId (another list's row of the same shape). */
        BackgroundViewHolder(View itemView, int imageId) {
            super(itemView);
            thumbnail = itemView.findViewById(imageId);
            selectedImage = itemView.findViewById(R.id.ivSelected);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
    public BackgroundListAdapter(Context context, List<MediaItem> items, List<Boolean> visibilityFlags, List<Boolean> selectedFlags) {
        this.context = context;
        this.items = items;
        this.visibilityFlags = visibilityFlags;
        this.selectedFlags = selectedFlags;
        this.requestOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, final int position) {
        final String imagePath = items.get(position).getPath();
        // The listener captures the position and path bound now and keeps reporting them until the
        // row is bound again.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, imagePath, false);
                }
            }
        });

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Uri.parse(imagePath));
        requestBuilder.apply(this.requestOptions);
        requestBuilder.into(holder.thumbnail);

        // 55dp becomes 110px at density 2.0, truncated by the int cast.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0f, Resources.getSystem().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixel, (int) pixel);
        params.setMargins(0, 0, 0, 0);
        holder.thumbnail.setLayoutParams(params);
        // The same params object goes to both views, so the overlay covers exactly the thumbnail
        // square.
        holder.selectedImage.setLayoutParams(params);
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

        // INVISIBLE keeps the bar's space in the layout.
        if (!visibilityFlags.get(position)) {
            if (!items.get(position).isLoaded()) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // A false selected flag shows the overlay and a true one hides it.
        if (!selectedFlags.get(position)) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the one-argument holder, so the picture is looked up as ivRowBackground inside
        // row_background. The row is inflated without attaching, because RecyclerView attaches it
        // itself.
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background, parent, false));
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
