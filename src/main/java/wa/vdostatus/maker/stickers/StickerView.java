package wa.vdostatus.maker.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the text stickers and lets the user arrange them (see BaseStickerView). A double tap on a
 * text sticker asks the listener to edit its text.
 */
public class StickerView extends BaseStickerView<Sticker> {

    public interface StickerListener {
        void onStickerSelected(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTap(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerTouchUp(Sticker sticker);

        void onStickerTextEdit(StickerGroup group);
    }

    /** Every text sticker, bottom to top. Static: the editor reads and clears it. */
    public static List<Sticker> stickers = new ArrayList<>();
    /** Border and handles are drawn while true; the editor clears it before capturing frames. */
    public static boolean isEditMode = false;
    /** Set when the editor is back from editing text: the next tap cannot finish a double tap. */
    public static boolean forgetLastTap = false;

    private StickerListener listener;
    private boolean editable = true;
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /** While false, a double tap does not open text editing. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Puts the sticker in the selected sticker's place, keeping its position, size and flip. */
    public void replaceSticker(Sticker sticker) {
        Sticker selected = selected();
        if (selected == null) {
            return;
        }
        if (sticker != selected) {
            sticker.matrix.set(selected.matrix);
            sticker.flipped = selected.flipped;
            stickers.set(stickers.indexOf(selected), sticker);
        }
        selectedSticker = sticker;
        invalidate();
    }

    @Override
    protected List<Sticker> stickers() {
        return stickers;
    }

    @Override
    protected boolean editMode() {
        return isEditMode;
    }

    @Override
    protected void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    @Override
    protected void onSelect(Sticker sticker) {
        if (listener != null) {
            listener.onStickerSelected(sticker);
        }
    }

    @Override
    protected void onDelete(Sticker sticker) {
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    @Override
    protected void onFlip(Sticker sticker) {
        if (listener != null) {
            listener.onStickerFlipped(sticker);
        }
    }

    @Override
    protected void onRelease(Sticker sticker) {
        if (listener != null) {
            listener.onStickerTouchUp(sticker);
        }
    }

    /** A second tap on the same sticker within the double-tap time is a double tap. */
    @Override
    protected void onTap(Sticker sticker, long time) {
        if (forgetLastTap) {
            lastTapTime = 0;
            forgetLastTap = false;
        }
        if (sticker != lastTapSticker || time - lastTapTime > ViewConfiguration.getDoubleTapTimeout()) {
            lastTapSticker = sticker;
            lastTapTime = time;
            return;
        }
        lastTapTime = 0;
        if (listener == null) {
            return;
        }
        listener.onStickerDoubleTap(sticker);
        if (editable && sticker instanceof TextStickerItem) {
            StickerGroup group = new StickerGroup();
            group.setView(this);
            group.setActive(Boolean.TRUE);
            listener.onStickerTextEdit(group);
        }
    }
}
