/*
 * Gives the shared sticker machinery its picture-sticker list and edit flag, and passes each touch
 * step on to an optional listener. The list and the flag are static, so every StickerImageView
 * reads and changes the same ones. BaseStickerView calls setEditMode(true) when a sticker is added
 * or selected. Taps are not reported, because onTap is not overridden.
 */
package wa.vdostatus.maker.imagesticker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.stickers.BaseStickerView;

/**
 * Shows the picture stickers and lets the user arrange them (see BaseStickerView). A constrained
 * view keeps each sticker's centre inside the view.
 */
public class StickerImageView extends BaseStickerView<StickerEditListener> {

    public interface StickerImageListener {
        void onImageStickerSelected(StickerEditListener sticker);

        void onImageStickerRelease(StickerEditListener sticker);

        void onImageStickerDelete(StickerEditListener sticker);

        void onImageStickerFlip(StickerEditListener sticker);

        void onImageStickerMove(StickerEditListener sticker);

        void onImageStickerScale(StickerEditListener sticker);
    }

    /** Every picture sticker, bottom to top. Static: the editor reads and clears it. */
    public static List<StickerEditListener> stickers = new ArrayList<>();
    /** Border and handles are drawn while true; the editor clears it before capturing frames. */
    public static boolean isEditMode = false;

    /**
     * While null, every event is dropped with no error.
     */
    private StickerImageListener listener;
    private boolean constrained;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageStickerListener(StickerImageListener listener) {
        this.listener = listener;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Writes the shared static flag, and invalidate() redraws so the border and handles appear
        // or vanish at once.
        isEditMode = editMode;
        invalidate();
    }

    @Override
    protected List<StickerEditListener> stickers() {
        return stickers;
    }

    @Override
    protected boolean editMode() {
        return isEditMode;
    }

    @Override
    protected void onSelect(StickerEditListener sticker) {
        if (listener != null) {
            listener.onImageStickerSelected(sticker);
        }
    }

    @Override
    protected void onDelete(StickerEditListener sticker) {
        if (listener != null) {
            listener.onImageStickerDelete(sticker);
        }
    }

    @Override
    protected void onFlip(StickerEditListener sticker) {
        if (listener != null) {
            listener.onImageStickerFlip(sticker);
        }
    }

    @Override
    protected void onMove(StickerEditListener sticker) {
        // The clamp runs before the listener hears of the move, so the listener sees the corrected
        // position. Example: a centre dragged to x = -30 in a 500-wide view is moved +30 to x = 0.
        // The base resets the matrix from the touch-down copy on each step, so corrections do not
        // pile up.
        if (constrained) {
            keepCentreInside(sticker);
        }
        if (listener != null) {
            listener.onImageStickerMove(sticker);
        }
    }

    @Override
    protected void onScale(StickerEditListener sticker) {
        // No clamp is needed here: scaling and rotating pivot on the sticker's centre, so the
        // centre stays where the last drag left it.
        if (listener != null) {
            listener.onImageStickerScale(sticker);
        }
    }

    @Override
    protected void onRelease(StickerEditListener sticker) {
        if (listener != null) {
            listener.onImageStickerRelease(sticker);
        }
    }
}
