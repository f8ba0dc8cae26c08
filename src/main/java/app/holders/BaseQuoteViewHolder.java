/*
 * Gives quote rows a shared bind step that sends taps and long taps on the whole row to a
 * QuoteActionListener; subclasses call this bind first and then fill in their own views.
 */
package app.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.dravevel.android.quotes.model.BaseDocument;
import at.dravevel.android.quotes.view.support.QuoteActionListener;

public abstract class BaseQuoteViewHolder extends RecyclerView.ViewHolder {

    public BaseQuoteViewHolder(@NonNull View itemView) {
        super(itemView);
    }


    /**
     * Both listeners are replaced on every bind, so a recycled row reports the document and
     * position from its latest bind; a null listener turns both taps into no-ops.
     */
    public void bind(final int position, final BaseDocument document, final QuoteActionListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onQuoteClick(document, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onQuoteLongClick(document, position);
                }
                // The long click is consumed, so no click follows it.
                return true;
            }
        });
    }
}
