/*
 * Holds the views of one comment row, looked up once when the holder is built so an adapter can
 * fill them on each bind without searching the layout again.
 */
package app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.dravevel.android.quotes.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    /**
     * These public fields are set only in the constructor; each one is null if the inflated layout
     * lacks its id.
     */
    public TextView authorView;
    public TextView bodyView;
    public ImageView photoView;
    public TextView optionsView;
    public TextView timeView;

    public CommentViewHolder(@NonNull View itemView) {
        super(itemView);

        authorView = (TextView) itemView.findViewById(R.id.commentAuthor);
        bodyView = (TextView) itemView.findViewById(R.id.commentBody);
        photoView = itemView.findViewById(R.id.commentPhoto);
        optionsView = itemView.findViewById(R.id.commentOptions);
        timeView = itemView.findViewById(R.id.commentTime);
    }
}
