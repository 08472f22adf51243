/*
 * Backs a list-style view of saved creations through BaseAdapter. It works on its own ArrayList,
 * filled from the one it is given, so later adds or removes on the caller's list do not show. Each
 * row loads the creation's file through Glide and forwards taps on its image, delete and share
 * buttons to an ItemActionListener by position. Rows are recycled through an ItemHolder kept in
 * each view's tag.
 */
package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.models.CreationItem;
import wa.vdostatus.maker.utils.AppUtils;

public class MyCreationsAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<CreationItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ItemActionListener listener = null;
    private int itemSize = 0;
    private int thumbSize;

    private class ItemHolder {
        ImageView image;
        Button deleteButton;
        Button shareButton;
    }

    public MyCreationsAdapter(Context context, ArrayList<CreationItem> list) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items.addAll(list);
        // Both sizes are a third of the screen width, so thumbnails are square: 360 by 360 on a
        // 1080-pixel-wide screen.
        this.thumbSize = itemSize = this.context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * The creation's folder, its videos' media store entries and the list entry are removed only
     * when the shown video exists, and only then does the toast say so.
     */
    public void deleteItem(int position) {
        // The existence check uses getPath(), while the folder deleted is built from
        // getFolderName() under FinalVideos/, so both values need to describe the same creation.
        String path = this.items.get(position).getPath();
        File file = new File(path);
        if (file.exists()) {
            AppUtils.deleteFolder(this.context, "FinalVideos/" + this.items.get(position).getFolderName());
            // The entry is removed before the refresh so rows rebind against the shorter list.
            // Every row after it moves up one position.
            removeItem(position);
            notifyDataSetChanged();
            AppUtils.showToast(this.context.getString(R.string.delete_successfully), this.context);
        }
    }

    /**
     * Same lookup as getItem, but typed as CreationItem.
     */
    public CreationItem getFileItem(int position) {
        return this.items.get(position);
    }

    void removeItem(int position) {
        this.items.remove(position);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Ids are only positions, so they shift when an entry is removed.
        return position;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        ItemHolder itemHolder;
        if (view == null) {
            // Inflating with a null parent ignores the row root's layout attributes, so the row
            // takes the list view's default params.
            view = this.inflater.inflate(R.layout.row_mycreationgallery, null);
            itemHolder = new ItemHolder();
            itemHolder.image = view.findViewById(R.id.rowimage_Iv);
            ImageView tempImage = view.findViewById(R.id.ivRowTemp);
            itemHolder.deleteButton = view.findViewById(R.id.btnRowDeleteete);
            itemHolder.shareButton = view.findViewById(R.id.btnRowShare);
            RelativeLayout relativeLayout = view.findViewById(R.id.rlRowMyCreationFrame);
            // Applied only when a row is first inflated. Recycled rows keep these params.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.itemSize, this.thumbSize);
            layoutParams.setMargins(0, 0, 0, 0);
            itemHolder.image.setLayoutParams(layoutParams);
            view.setTag(itemHolder);
        } else {
            // A recycled row has to carry the ItemHolder that was put in its tag when it was first
            // inflated.
            itemHolder = (ItemHolder) view.getTag();
        }
        File file = new File(this.items.get(position).getPath());
        Glide.with(this.context).load(Uri.fromFile(file)).into(itemHolder.image);
        // Listeners are replaced on every getView call, so each one captures this call's position
        // rather than a recycled row's old one.
        itemHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyCreationsAdapter.this.listener != null) {
                    MyCreationsAdapter.this.listener.onOpen(position);
                }
            }
        });
        itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyCreationsAdapter.this.listener != null) {
                    MyCreationsAdapter.this.listener.onDelete(position);
                }
            }
        });
        itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyCreationsAdapter.this.listener != null) {
                    MyCreationsAdapter.this.listener.onShare(position);
                }
            }
        });
        return view;
    }

    /**
     * Callbacks receive only the row position, which getFileItem or getItem maps to its
     * CreationItem.
     */
    public interface ItemActionListener {
        void onDelete(int position);

        void onOpen(int position);

        void onShare(int position);
    }
}
