package wa.vdostatus.maker.imagesticker;

import android.graphics.drawable.Drawable;

/** A sticker showing a picture (the name notwithstanding). */
public class TextSticker extends StickerEditListener {
    private final Drawable drawable;

    public TextSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }
}
