/*
 * Lists font asset paths and renders each row's label in its own typeface, loaded from the app's
 * assets on every bind. A tap on a row passes its position and font path to the registered
 * ActionListener, with false as the last argument. The listener is read when the tap happens, so
 * one set after binding still receives taps.
 */
package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private ActionListener clickListener = null;
    private Context context;
    private List<String> fonts = new ArrayList();
    private RequestOptions thumbOptions;

    public FontAdapter(Context context, List<String> fonts, List<Boolean> flags) {
        this.context = context;
        this.fonts = fonts;
        this.thumbOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }

    @Override
    public int getItemCount() {
        return this.fonts.size();
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        // Captured as final so the click listener reports the path that was bound to this row.
        final String fontPath = this.fonts.get(position);
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (FontAdapter.this.clickListener != null) {
                    FontAdapter.this.clickListener.onAction(position, view, fontPath, false);
                }
            }
        });
        // createFromAsset reads the font file on every bind and throws if the path, taken relative
        // to the assets folder, names no font asset.
        holder.nameView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fonts.get(position)));
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fonts, parent, false));
    }

    public void setClickListener(ActionListener listener) {
        this.clickListener = listener;
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public FontViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tvFonts);
        }
    }
}
