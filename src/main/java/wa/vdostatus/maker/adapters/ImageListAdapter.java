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
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.ImageItem;

/**
 * Shows image thumbnails as 55dp center-cropped squares, loaded by Glide from each ImageItem's
 * thumbnail path with image_thumb as the placeholder. The items and visibility lists are the
 * caller's own, held by reference. The thumbnail and the delete button both call the same
 * ActionListener with the position and thumbnail path. The listener tells the two apart by the
 * view it receives.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private Context context;
    private List<ImageItem> items = new ArrayList<>();
    private List<Boolean> visibilityFlags = new ArrayList<>();
    private RequestOptions requestOptions;
    /**
     * Null until setOnItemClickListener is called; taps before then are dropped.
     */
    private ActionListener itemClickListener = null;

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteButton;
        ImageView thumbnail;
        ImageView tempImage;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivRowAnimation);
            tempImage = itemView.findViewById(R.id.ivivTemp);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }

    }

    public ImageListAdapter(Context context, List<ImageItem> items, List<Boolean> visibilityFlags) {
        this.context = context;
        this.items = items;
        this.visibilityFlags = visibilityFlags;
        this.requestOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // The path is read from items at tap time, using the position captured at bind time. The
        // tap therefore reports whatever item sits at that position at that moment.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, items.get(position).getThumbnailPath(), false);
                }
            }
        });

        // Sends the same arguments as the thumbnail tap; only the view passed differs.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, items.get(position).getThumbnailPath(), false);
                }
            }
        });

        holder.tempImage.getBackground().getIntrinsicWidth();
        // Stores the position on the delete button so it can be read back from the view alone.
        holder.deleteButton.setTag(position);

        // 55dp becomes 110px at density 2.0, truncated by the int cast.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0f, Resources.getSystem().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixel, (int) pixel);
        params.setMargins(0, 0, 0, 0);
        holder.thumbnail.setLayoutParams(params);
        // CENTER_CROP fills the square and trims the longer side. At density 2.0, a 200x100 image
        // is scaled to 220x110 and cropped to its middle 110px.
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Uri.parse(items.get(position).getThumbnailPath()));
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holder.thumbnail);

        // Either value of the flag leaves the delete button GONE.
        if (!visibilityFlags.get(position)) {
            holder.deleteButton.setVisibility(View.GONE);
            return;
        }
        holder.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows come from raw_animation, which must hold ivRowAnimation, ivivTemp and ivDelete. The
        // ivivTemp view also needs a background, because every bind reads that drawable.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_animation, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
