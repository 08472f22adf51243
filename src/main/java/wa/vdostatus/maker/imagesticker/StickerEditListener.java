package wa.vdostatus.maker.imagesticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import wa.vdostatus.maker.stickers.Sticker;

/**
 * A picture sticker on a StickerImageView, the object its listener hears about. The drawable fills
 * the sticker's own box, (0, 0) to its intrinsic size.
 */
public abstract class StickerEditListener extends Sticker {

    public abstract Drawable getDrawable();

    @Override
    protected int getWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    protected int getHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        getDrawable().setBounds(0, 0, getWidth(), getHeight());
        getDrawable().draw(canvas);
    }
}
