/*
 * Lists quote texts, with a 1-based number before each and the first character of each quote
 * uppercased for display. A tap on a row passes its position and the quote's unchanged text to the
 * registered ActionListener, with false as the last argument.
 */
package wa.vdostatus.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import wa.vdostatus.maker.R;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.utils.MediaItem;

public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {
    private ActionListener clickListener = null;
    private List<MediaItem> quotes = new ArrayList();
    private RequestOptions thumbOptions;

    public QuoteAdapter(Context context, List<MediaItem> quotes, List<Boolean> checkedFlags, List<Boolean> removableFlags) {
        this.quotes = quotes;
        this.thumbOptions = new RequestOptions().placeholder(R.drawable.image_thumb);
    }


    public int getItemCount() {
        return this.quotes.size();
    }

    public void onBindViewHolder(QuoteViewHolder holder, final int position) {
        // The raw text is captured here, so the listener gets the quote as stored, not the
        // capitalized display form.
        final String quote = this.quotes.get(position).getValue();

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onAction(position, view, quote, false);
                }
            }
        });

        // Only the first character is uppercased, using the default locale, so "hello" becomes
        // "Hello". The quote has to be non-empty, since substring(0, 1) throws on an empty string.
        holder.quoteText.setText(quote.substring(0, 1).toUpperCase() + quote.substring(1));
        // Position 0 shows "1.".
        holder.numberText.setText((position + 1) + ".");
    }

    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_quotestext, parent, false));
    }

    public void setClickListener(ActionListener listener) {
        this.clickListener = listener;
    }

    public static class QuoteViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView numberText;
        TextView quoteText;

        public QuoteViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.llQuotes);
            this.quoteText = view.findViewById(R.id.tvRowQuotes);
            this.numberText = view.findViewById(R.id.tvRowNumber);
        }
    }
}
