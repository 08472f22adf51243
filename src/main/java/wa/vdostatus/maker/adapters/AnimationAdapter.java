/*
 * Shows one row per thumbnail URI, loaded through Glide with a placeholder, and shows or hides
 * each row's delete button from a parallel flag list. Taps on either image go to one optional
 * listener. The listener gets the position, the tapped view and the folder name, so it tells a
 * delete from a pick by the view.
 */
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
 * The editor's list of the animations of one asset folder. Row i stands for the frames under
 * assets/anim/folder/folder+i; both the row and its delete button report the folder as the tag.
 * deletedFlags runs parallel to thumbnails: true hides the delete button (the animation is not on
 * the photo), false shows it.
 */
public class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.AnimationViewHolder> {

    private Context context;
    private String folder;
    /**
     * Replaced by the constructor, which keeps the caller's list itself rather than a copy.
     */
    private List<String> thumbnails = new ArrayList<>();
    /**
     * Needs an entry for every thumbnail index, or binding that row throws.
     */
    private List<Boolean> deletedFlags = new ArrayList<>();
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private ActionListener itemClickListener = null;
    private RequestOptions requestOptions;

    public static class AnimationViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView deleteButton;

        public AnimationViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivRowDynamic);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }
    }

    public AnimationAdapter(Context context, String folder, List<String> thumbnails, List<Boolean> deletedFlags) {
        this.context = context;
        this.folder = folder;
        this.thumbnails = thumbnails;
        this.deletedFlags = deletedFlags;
        // Built once and reused for every row's load; the placeholder shows until the thumbnail
        // arrives.
        this.requestOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public void onBindViewHolder(AnimationViewHolder holder, final int position) {
        // One listener serves both images, and it reports the position captured when the row was
        // bound.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, folder, false);
                }
            }
        };
        holder.thumbnail.setOnClickListener(listener);
        holder.deleteButton.setOnClickListener(listener);

        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(Uri.parse(thumbnails.get(position)));
        requestBuilder.apply(requestOptions);
        requestBuilder.into(holder.thumbnail);

        // Set on every bind because a recycled row keeps the previous row's visibility. Example: a
        // true flag gives GONE, so the button takes no space.
        holder.deleteButton.setVisibility(deletedFlags.get(position) ? View.GONE : View.VISIBLE);
    }

    @Override
    public AnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnimationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dynamic, parent, false));
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
