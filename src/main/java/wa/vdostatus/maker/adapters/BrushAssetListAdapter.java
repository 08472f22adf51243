package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;

/**
 * The editor's list of the brushes shipped under assets/brush. brushAssets holds their file names;
 * selectedFlags runs parallel to it and a false entry marks the chosen brush.
 */
public class BrushAssetListAdapter extends RecyclerView.Adapter<BrushAssetListAdapter.BrushAssetViewHolder> {

    private Context context;
    private String[] brushAssets;
    /**
     * Replaced by the constructor's list, so the caller's later changes show once the adapter is
     * notified.
     */
    private List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private ActionListener itemClickListener = null;
    private RequestOptions requestOptions;

    public static class BrushAssetViewHolder extends RecyclerView.ViewHolder {

        ImageView brushImage;
        ImageView selectedImage;

        public BrushAssetViewHolder(View itemView) {
            super(itemView);
            brushImage = itemView.findViewById(R.id.ivRowBushList);
            selectedImage = itemView.findViewById(R.id.ivSelected);
        }
    }

    public BrushAssetListAdapter(Context context, String[] brushAssets, List<Boolean> selectedFlags) {
        this.context = context;
        this.brushAssets = brushAssets;
        this.selectedFlags = selectedFlags;
        // One options object serves every row's load.
        this.requestOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    @Override
    public int getItemCount() {
        return brushAssets.length;
    }

    @Override
    public void onBindViewHolder(BrushAssetViewHolder holder, final int position) {
        // Only the brush image is clickable; the mark image gets no listener.
        holder.brushImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, brushAssets[position], false);
                }
            }
        });

        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(Uri.parse("file:///android_asset/brush/" + brushAssets[position]));
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holder.brushImage);

        // INVISIBLE keeps the mark's layout space, so rows keep the same layout whether or not
        // they are marked. Set on every bind because recycled rows keep the old state.
        holder.selectedImage.setVisibility(selectedFlags.get(position) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public BrushAssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BrushAssetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bushlist, parent, false));
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
