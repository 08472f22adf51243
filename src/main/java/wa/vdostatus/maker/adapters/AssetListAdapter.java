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

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;

/**
 * The editor's list of the pictures shipped under assets (full asset paths). Each row reports a
 * tap under rowId: ivBackground (the picture becomes the photo) or ivRecycler (it becomes a
 * sticker).
 */
public class AssetListAdapter extends RecyclerView.Adapter<AssetListAdapter.AssetViewHolder> {

    private Context context;
    private String[] assets;
    private int rowId;
    /**
     * Must not be null, because onClick calls it without a check.
     */
    private ActionListener itemClickListener;

    public static class AssetViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public AssetViewHolder(View itemView) {
            super(itemView);
            // The inflated row layout must itself be the ImageView, because it is cast directly.
            image = (ImageView) itemView;
        }
    }

    public AssetListAdapter(Context context, String[] assets, int rowId, ActionListener itemClickListener) {
        this.context = context;
        this.assets = assets;
        this.rowId = rowId;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return assets.length;
    }

    @Override
    public void onBindViewHolder(AssetViewHolder holder, final int position) {
        holder.image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                itemClickListener.onAction(position, v, assets[position], false);
            }
        });
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + assets[position]));
        requestBuilder.into(holder.image);
    }

    @Override
    public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_asset, parent, false);
        // Applied to each new row, so every row of this list carries the same id for the listener
        // to read from the tapped view.
        row.setId(rowId);
        return new AssetViewHolder(row);
    }
}
