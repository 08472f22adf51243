package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.utils.MediaItem;

/**
 * Sticker picker of the editor: the background picker's rows and flags, on the sticker row
 * (ImgSticker) with the whole sticker shown inside its square.
 */
public class EmojiAdapter extends BackgroundListAdapter {

    public EmojiAdapter(Context context, List<MediaItem> items, List<Boolean> visibilityFlags, List<Boolean> selectedFlags) {
        super(context, items, visibilityFlags, selectedFlags);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false), R.id.ImgSticker);
    }
}
