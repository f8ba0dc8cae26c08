/*
 * Wraps an empty-state row view; it adds no fields or binding of its own.
 */
package app.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder{

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
