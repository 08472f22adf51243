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
 * Feeds a RecyclerView of brush thumbnails from MediaItem paths, loaded by Glide with image_thumb
 * as the placeholder into a 55dp square that keeps the whole brush visible. Two per-position
 * Boolean lists, held by reference from the caller, decide whether the progress bar and the
 * selection overlay show. Callers update the lists in place and notify the adapter, and both flag
 * lists must be at least as long as the items list. Taps on the brush image go to the
 * ActionListener with the row's position and path.
 */
public class BrushListAdapter extends RecyclerView.Adapter<BrushListAdapter.BrushViewHolder> {

    private Context context;
    private List<MediaItem> items = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    private List<Boolean> visibilityFlags = new ArrayList<>();
    /**
     * Null until setOnItemClickListener is called; taps before then do nothing.
     */
    private ActionListener itemClickListener = null;
    private RequestOptions requestOptions;

    public static class BrushViewHolder extends RecyclerView.ViewHolder {

        ImageView brushImage;
        ImageView selectedImage;
        ProgressBar progressBar;

        public BrushViewHolder(View itemView) {
            super(itemView);
            brushImage = itemView.findViewById(R.id.ivBrush);
            selectedImage = itemView.findViewById(R.id.ivSelected);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Note the argument order: the visibility flags come before the selected flags, the reverse of
     * the field order.
     */
    public BrushListAdapter(Context context, List<MediaItem> items, List<Boolean> visibilityFlags, List<Boolean> selectedFlags) {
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
    public void onBindViewHolder(BrushViewHolder holder, final int position) {
        final String imagePath = items.get(position).getPath();
        // Captures the position and path at bind time; if the list later shifts, the listener sees
        // the change only after a rebind.
        holder.brushImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, imagePath, false);
                }
            }
        });

        // Either way the same Glide request is made, so isLoaded matters only for the progress bar
        // below.
        if (items.get(position).isLoaded()) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Uri.parse(imagePath));
            requestBuilder.apply(requestOptions);
            requestBuilder.into(holder.brushImage);
        } else {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Uri.parse(imagePath));
            requestBuilder.apply(requestOptions);
            requestBuilder.into(holder.brushImage);
        }

        // 55dp becomes 110px at density 2.0, truncated by the int cast.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0f, Resources.getSystem().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixel, (int) pixel);
        params.setMargins(0, 0, 0, 0);
        holder.brushImage.setLayoutParams(params);
        holder.selectedImage.setLayoutParams(params);
        // CENTER_INSIDE shrinks a large brush to fit without cropping and never enlarges a small
        // one, while FIT_XY stretches the overlay to fill the whole square.
        holder.brushImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.selectedImage.setScaleType(ImageView.ScaleType.FIT_XY);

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

        // Selection follows the flag directly: true shows the overlay and false hides it.
        if (!selectedFlags.get(position)) {
            holder.selectedImage.setVisibility(View.INVISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates row_brushlist without attaching, because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_brushlist, parent, false);
        return new BrushViewHolder(itemView);
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
