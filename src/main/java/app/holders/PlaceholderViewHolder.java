/*
 * Wraps a placeholder row view; it keeps no state and binds no data.
 */
package app.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder{

    public PlaceholderViewHolder(@NonNull View itemView) {
        super(itemView);
    }

}
