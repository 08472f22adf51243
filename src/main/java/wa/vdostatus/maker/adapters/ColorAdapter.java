/*
 * Shows a row of color swatches. Each bind decodes one image from the app's assets, tints a
 * mutable copy with that row's color through tintBitmap, and sizes the view as a fraction of the
 * screen. colors and selectedFlags are read at the same position, so each needs an entry for every
 * row. A tap passes the bound position to the registered ActionListener, with an empty string and
 * true as the other arguments. With no listener set, taps do nothing.
 */
package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private ActionListener clickListener = null;
    private List<Integer> colors = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();
    private Context context;

    public ColorAdapter(Context context, List<Integer> colors, List<Boolean> selectedFlags) {
        this.context = context;
        this.colors = colors;
        this.selectedFlags = selectedFlags;
    }

    // Redraws the bitmap onto itself with a lighting filter built from its top-left pixel and the given color.
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // Canvas needs a mutable bitmap here because it draws into the same bitmap it reads from,
        // writing the filtered pixels back in place.
        Canvas canvas = new Canvas(bitmap);
        // LightingColorFilter multiplies each pixel's RGB channels by the first color and then
        // adds the second, so the given color is added on top of the scaled pixel.
        paint.setColorFilter(new LightingColorFilter(bitmap.getPixel(0, 0), color));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Sizes come from the whole screen, not from the parent: on a 1080 by 1920 display this
        // gives 108 by 192 pixels.
        layoutParams.width = displayMetrics.widthPixels / 10;
        layoutParams.height = displayMetrics.heightPixels / 10;

        holder.imageView.setLayoutParams(layoutParams);


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onAction(position, view, "", true);
            }
        });
        // The asset is opened and decoded again on every bind. Try-with-resources closes the
        // stream, and a read failure is only logged, which leaves the view's previous image in
        // place.
        try (InputStream stream = this.context.getAssets().open("1_color-for-change.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // The decoded bitmap is copied as mutable ARGB_8888 so tintBitmap can draw into it.
            // The copy is changed in place, so the return value is not needed.
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            tintBitmap(copy, this.colors.get(position));

            holder.imageView.setImageBitmap(copy);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Selected rows keep the tenth-of-screen size and unselected rows grow to an eighth, which
        // is 135 by 240 on a 1080 by 1920 display.
        if (selectedFlags.get(position)) {
            layoutParams.width = displayMetrics.widthPixels / 10;
            layoutParams.height = displayMetrics.heightPixels / 10;

            holder.imageView.setLayoutParams(layoutParams);
        } else {

            layoutParams.width = displayMetrics.widthPixels / 8;
            layoutParams.height = displayMetrics.heightPixels / 8;

            holder.imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the row
        // still gets layout params from the parent.
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_color, parent, false));
    }

    public void setClickListener(ActionListener listener) {
        this.clickListener = listener;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ColorViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.ivColor);
        }
    }
}
