package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import wa.vdostatus.maker.EditorActivity;
import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.CategoryItem;

/**
 * Lists category names as text chips that a search string can narrow. The constructor keeps the
 * caller's list as the shown list and takes a snapshot copy of it as the full set. filter clears
 * and refills the shown list from that snapshot, so the caller's list changes too, and categories
 * added to it after construction are not in the snapshot. Chip styling depends on the static
 * EditorActivity.isSearching flag and, when not searching, on a per-position selected flag. Taps
 * report the position and the stored, uncapitalized name to the ActionListener.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {

    /**
     * Indexed by position in visibleItems, and read only while EditorActivity.isSearching is
     * false.
     */
    private List<Boolean> selectedFlags;
    private Context context;
    private List<CategoryItem> allItems;
    private RequestOptions requestOptions;
    private ActionListener itemClickListener = null;
    /**
     * Becomes the caller's own list in the constructor, so the initial empty list is replaced.
     */
    private List<CategoryItem> visibleItems = new ArrayList<>();

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        TextView nameText;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llLatest);
            nameText = itemView.findViewById(R.id.tvCategoryName);
        }
    }

    public CategoryListAdapter(Context context, List<CategoryItem> items, List<Boolean> visibilityFlags, List<Boolean> selectedFlags) {
        this.context = context;
        this.visibleItems = items;
        this.selectedFlags = selectedFlags;
        this.allItems = new ArrayList<>();
        this.allItems.addAll(this.visibleItems);
        this.requestOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Lowercases both sides with the default locale and keeps names that contain the text, so "ov"
     * keeps "love". An empty string restores every snapshot item. Positions change, so the whole
     * list is rebound.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        visibleItems.clear();
        if (charText.length() == 0) {
            visibleItems.addAll(allItems);
        } else {
            for (CategoryItem item : allItems) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    visibleItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        // The click reports this stored name, not the capitalized text shown in the chip.
        final String name = visibleItems.get(position).getName();
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAction(position, v, name, false);
                }
            }
        });

        float widthPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70.0f, Resources.getSystem().getDisplayMetrics());
        float heightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, Resources.getSystem().getDisplayMetrics());
        float checkImagePixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, Resources.getSystem().getDisplayMetrics());
        RelativeLayout.LayoutParams checkImageParam = new RelativeLayout.LayoutParams((int) checkImagePixel, (int) checkImagePixel);
        checkImageParam.setMargins(3, 3, 3, 3);
        // Uppercases only the first character, so "love" shows as "Love". Names must be non-empty,
        // or substring throws.
        String capitalizedName = name.substring(0, 1).toUpperCase() + name.substring(1);
        holder.nameText.setText(capitalizedName);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) widthPixel, (int) heightPixel);
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // While searching, only the text color is set, so the background and padding stay as the
        // recycled view last had them.
        if (EditorActivity.isSearching) {
            holder.nameText.setTextColor(Color.parseColor("#707070"));
        }
        else if (!selectedFlags.get(position)) {
                holder.nameText.setTextColor(Color.parseColor("#ffffff"));
                holder.nameText.setBackground(context.getResources().getDrawable(R.drawable.rounded_corner));
                holder.nameText.setPadding(30, 5, 30, 5);

        } else {
            holder.nameText.setTextColor(Color.parseColor("#707070"));
            holder.nameText.setBackground(null);

        }

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_categorylist, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public void setOnItemClickListener(ActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
