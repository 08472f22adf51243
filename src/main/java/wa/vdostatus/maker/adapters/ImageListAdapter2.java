/*
 * Lists image file paths as small circular thumbnails. Each is numbered by its 1-based position
 * or, when its selected flag is set, marked with a check icon instead. paths and selectedFlags are
 * read at the same position, so the flags list needs an entry for every path. Tapping a thumbnail
 * passes the position and path to the registered ActionListener, with false as the last argument.
 */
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;

public class ImageListAdapter2 extends RecyclerView.Adapter<ImageListAdapter2.ImageViewHolder> {
    private ActionListener clickListener = null;
    private Context context;
    private int itemSize;
    private List<String> paths = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    private RequestOptions thumbOptions;

    public ImageListAdapter2(Context context, List<String> paths, List<Boolean> flags, List<Boolean> selectedFlags) {
        this.context = context;
        this.paths = paths;
        this.selectedFlags = selectedFlags;
        this.itemSize = context.getResources().getDisplayMetrics().widthPixels / 2;
        // Thumbnails show a placeholder while loading, are cached on disk in both source and
        // decoded form, and skip the memory cache, so scrolling back reloads them from disk.
        this.thumbOptions = new RequestOptions().placeholder(R.drawable.image_thumb).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
    }

    public int getItemCount() {
        return this.paths.size();
    }

    public void onBindViewHolder(ImageViewHolder imageViewHolder, final int position) {
        final String path = this.paths.get(position);
        imageViewHolder.circleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onAction(position, view, String.valueOf(path), false);
            }
        });

        // dp values become pixels through the system display metrics: at density 2.0, 70 by 46 dp
        // gives 140 by 92 pixels.
        float frameWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, Resources.getSystem().getDisplayMetrics());
        float frameHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, Resources.getSystem().getDisplayMetrics());

        // The thumbnail is a 42 dp square, 84 pixels at density 2.0. The int cast drops any
        // fraction.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42.0f, Resources.getSystem().getDisplayMetrics());

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // These margins are raw pixels, not dp.
        rp.setMargins(4, 4, 4, 4);

        // The path is wrapped as a file URI, so it needs to be a local file path.
        RequestBuilder<Drawable> request = Glide.with(context).load(Uri.fromFile(new File(path)));
        request.apply(thumbOptions);
        request.into(imageViewHolder.circleImage);

        imageViewHolder.circleImage.setLayoutParams(rp);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) frameWidth, (int) frameHeight);
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageViewHolder.circleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Numbers are 1-based, so position 0 shows "1".
        imageViewHolder.positionView.setText("" + (position + 1));

        // Both views get their visibility set on every bind because holders are recycled. An
        // unselected row shows its number and hides the check, and a selected row does the
        // reverse.
        if (!selectedFlags.get(position)) {
            imageViewHolder.checkIcon.setVisibility(View.INVISIBLE);
            imageViewHolder.positionView.setVisibility(View.VISIBLE);
            return;
        }

        imageViewHolder.checkIcon.setVisibility(View.VISIBLE);
        imageViewHolder.positionView.setVisibility(View.INVISIBLE);
    }

    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_myimages, viewGroup, false));
    }

    public void setClickListener(ActionListener listener) {
        this.clickListener = listener;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        CircleImageView circleImage;
        ImageView checkIcon;
        RelativeLayout container;
        TextView positionView;

        public ImageViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.llLatest);
            this.positionView = view.findViewById(R.id.tvRowPosition);
            this.circleImage = view.findViewById(R.id.civRowMyImage);
            this.checkIcon = view.findViewById(R.id.ivSelected);
        }
    }
}
