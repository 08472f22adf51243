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
 * Sticker picker of the editor. items, visibilityFlags and selectedFlags are shared with the
 * caller by reference and must be of equal length. A false visibility flag shows the row's
 * progress bar while its sticker loads; a false selected flag marks the chosen row.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    private Context context;
    private List<MediaItem> items = new ArrayList<>();
    private List<Boolean> visibilityFlags = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    private ActionListener itemClickListener = null;
    private RequestOptions requestOptions;

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;
        ImageView selectedImage;
        ProgressBar progressBar;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.ImgSticker);
            selectedImage = (ImageView) itemView.findViewById(R.id.ivSelected);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public EmojiAdapter(Context context, List<MediaItem> items, List<Boolean> visibilityFlags, List<Boolean> selectedFlags) {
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
    public void onBindViewHolder(EmojiViewHolder holder, final int position) {
        final String imagePath = items.get(position).getPath();
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, imagePath, false);
                }
            }
        });

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Uri.parse(imagePath));
        requestBuilder.apply(this.requestOptions);
        requestBuilder.into(holder.stickerImage);

        // Unit 1 is dip: 55dp becomes 110px at density 2.0.
        float pixel = TypedValue.applyDimension(1, 55.0f, Resources.getSystem().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixel, (int) pixel);
        holder.stickerImage.setLayoutParams(params);
        holder.selectedImage.setLayoutParams(params);
        holder.stickerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 0 is VISIBLE and 4 INVISIBLE.
        if (!visibilityFlags.get(position).booleanValue()) {
            if (!items.get(position).isLoaded()) {
                holder.progressBar.setVisibility(0);
            }
        } else {
            holder.progressBar.setVisibility(4);
        }

        if (!selectedFlags.get(position).booleanValue()) {
            holder.selectedImage.setVisibility(0);
        } else {
            holder.selectedImage.setVisibility(4);
        }
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false));
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
