/*
 * Wraps a data-free row view, used for padding and no-results rows.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BasicViewHolder extends RecyclerView.ViewHolder {

    public BasicViewHolder(View view) {
        super(view);
    }
}
