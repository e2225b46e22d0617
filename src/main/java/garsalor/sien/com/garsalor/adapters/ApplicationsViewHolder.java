/*
 * Holds one application row's views, bound by ButterKnife from the row layout, and makes a tap
 * anywhere on the row toggle its checkbox.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import garsalor.sien.com.garsalor.R;

public class ApplicationsViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.item_title)
    protected TextView title;

    @Bind(R.id.item_icon)
    protected ImageView icon;

    @Bind(R.id.item_flag1)
    protected TextView flag1;

    @Bind(R.id.item_flag2)
    protected TextView flag2;

    @Bind(R.id.item_flag3)
    protected TextView flag3;


    @Bind(R.id.item_checkbox)
    protected CheckBox checkBox;


    public ApplicationsViewHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
        // Toggling fires the checkbox's change listener, which the adapter sets in
        // onBindViewHolder, so a row tap updates the item and notifies the CheckListener like a
        // direct tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });

    }




}
