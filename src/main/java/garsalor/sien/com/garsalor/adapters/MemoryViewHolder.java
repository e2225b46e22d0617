/*
 * Holds the views of one process row, which ButterKnife fills in from the @Bind ids when the
 * holder is built. A tap anywhere on the row toggles its checkbox.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import garsalor.sien.com.garsalor.R;

public class MemoryViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.item_title) protected TextView title;
    @Bind(R.id.item_icon) protected ImageView icon;
    @Bind(R.id.item_flag1) protected TextView flag1;
    @Bind(R.id.item_flag2) protected TextView flag2;
    @Bind(R.id.item_flag3) protected TextView flag3;
    @Bind(R.id.item_flag4) protected TextView flag4;
    @Bind(R.id.item_checkbox) protected CheckBox checkBox;
    @Bind(R.id.progess_bar) protected ProgressBar progressBar;

    public MemoryViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        // Toggling the checkbox fires the OnCheckedChangeListener that MemoryAdapter set while
        // binding. A row tap therefore updates the item's selection just as tapping the box does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
    }
}
