package wa.vdostatus.maker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A text sticker. The setters only store values; updateLayout() applies them all. The text keeps
 * its own line breaks and is never wrapped. Multi-line mode paints the text with a gradient from
 * the text colour (top) to the gradient end colour (bottom of the text box).
 */
public class TextStickerItem extends Sticker {
    private final DisplayMetrics metrics;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** Room around the text, so the shadow and the border do not touch the letters. */
    private final int padding;
    private Drawable background;
    private String text = "";
    private int textColor = Color.BLACK;
    private Typeface typeface = Typeface.DEFAULT;
    private int textAlpha = 255;
    /** In sp, as EditTextActivity's size seek bar gives it. */
    private float textSize = 20;
    private int shadowRadius;
    private int shadowOffsetX;
    private int shadowOffsetY;
    private int shadowColor;
    private boolean multiLine;
    private int gradientEndColor = Color.BLACK;
    private int textBoxHeight;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextStickerItem(Context context) {
        metrics = context.getResources().getDisplayMetrics();
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        updateLayout();
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getGradientStartColor() {
        return textColor;
    }

    public void setGradientEndColor(int gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** 0 (invisible) to 255 (opaque). */
    public void setAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /** A shadow shows only with a radius and a colour that is not fully transparent. */
    public boolean isShadowEnabled() {
        return shadowRadius > 0 && Color.alpha(shadowColor) != 0;
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    /** The height the multi-line gradient spans; 0 spans the laid-out text. */
    public void setTextBoxHeight(int textBoxHeight) {
        this.textBoxHeight = textBoxHeight;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public int getLineCount() {
        return layout.getLineCount();
    }

    /** Applies the shadow values to the text. A radius of 0 removes the shadow. */
    public void refreshShadow() {
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
    }

    /** Lays the text out again with the current paint and sets the gradient, or removes it. */
    public void resetLayout() {
        float width = 1;
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, paint.measureText(line));
        }
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) Math.ceil(width))
                .setAlignment(alignment).setIncludePad(false).build();
        int gradientHeight = textBoxHeight > 0 ? textBoxHeight : layout.getHeight();
        paint.setShader(multiLine ? new LinearGradient(0, 0, 0, gradientHeight, textColor,
                gradientEndColor, Shader.TileMode.CLAMP) : null);
    }

    /** Applies every stored value (size, typeface, colour, alpha, shadow, gradient) and lays out. */
    public void updateLayout() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, metrics));
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        refreshShadow();
        resetLayout();
    }

    @Override
    protected int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    protected int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        canvas.translate(padding, padding);
        layout.draw(canvas);
    }
}
