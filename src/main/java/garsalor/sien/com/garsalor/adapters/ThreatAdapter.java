/*
 * Shows ThreatInfo entries in a RecyclerView: one checkable row per threat with its label, icon,
 * source and date, then a bottom padding row, or one no-results row for an empty list. The list
 * comes in through the constructor or update, and the row count, view types, holder creation and
 * binding all follow from it. Each ThreatInfo's checked flag holds the selection, shared by the
 * row checkboxes, setAllChecked, getSelectedItems and getCheckCount. The optional CheckListener is
 * told of each checkbox change.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.interfaces.CheckListener;
import garsalor.sien.com.garsalor.tools.ThreatInfo;

public class ThreatAdapter extends RecyclerView.Adapter {
    private static final int PROCESS_VIEW_TYPE = 1;
    private static final int PADDING_VIEW_TYPE = 2;
    private static final int NO_RESULTS_VIEW_TYPE = 3;

    private List<ThreatInfo> mList;
    private CheckListener mCheckListener;

    /**
     * The list may be null, which shows no rows until update supplies one.
     */
    public ThreatAdapter(List<ThreatInfo> list) {
        super();
        mList = list;
    }

    public void update(List<ThreatInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns null when there is no list; otherwise returns a new list of the checked threats in
     * list order.
     */
    public ArrayList<ThreatInfo> getSelectedItems() {
        ArrayList<ThreatInfo> selectedItems = null;
        if (mList != null) {
            selectedItems = new ArrayList<ThreatInfo>();
            for (ThreatInfo item : mList) {
                if (item.isChecked)
                    selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public void setOnCheckListener(CheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * Does nothing without a list; otherwise it sets every threat's flag and redraws so the
     * checkboxes match.
     */
    public void setAllChecked(boolean isChecked) {
        if (mList != null) {
            for (ThreatInfo item : mList) {
                item.setIsChecked(isChecked);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when no list is set.
     */
    public int getCheckCount() {
        int count = 0;
        if (mList != null) {
            for (ThreatInfo item : mList) {
                if (item.isChecked())
                    count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list has exactly one row, the no-results view at position 0. A null list never
        // reaches here because it yields zero rows.
        if (mList.size() == 0) {
            return NO_RESULTS_VIEW_TYPE;
        }
        // With 4 threats the count is 5, so position 4 is the padding row.
        if (position == getItemCount() - 1) {
            return PADDING_VIEW_TYPE;
        }
        return PROCESS_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder itemView = null;
        switch (viewType) {
            // Any unexpected type falls through to the padding layout.
            default:
            case PADDING_VIEW_TYPE:
                itemView = new BasicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.list_item_bottom_padding, viewGroup, false));
                break;

            case PROCESS_VIEW_TYPE: {
                itemView = new ApplicationsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.list_item, viewGroup, false));
                break;
            }

            case NO_RESULTS_VIEW_TYPE:
                itemView = new BasicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.list_item_no_threat, viewGroup, false));
                break;
        }
        return itemView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ApplicationsViewHolder) {
            ApplicationsViewHolder appHolder = (ApplicationsViewHolder) holder;

            // Only positions within the list get threat data.
            if (mList.size() > position) {
                final ThreatInfo threat = mList.get(position);

                appHolder.title.setText(threat.getLabel());
                appHolder.icon.setImageDrawable(threat.getIcon());
                appHolder.flag1.setText(threat.getSource());
                appHolder.flag2.setText(threat.getDate());
                // Set before setChecked so that a recycled holder's old listener cannot write this
                // row's state into the previous threat. The new listener may fire during binding
                // and call onCheck.
                appHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        threat.setIsChecked(isChecked);
                        if (mCheckListener != null)
                            mCheckListener.onCheck();
                    }
                });
                appHolder.checkBox.setChecked(threat.isChecked());
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (mList == null) {
            itemCount = 0;
        } else {
            itemCount = mList.size();
            if (itemCount == 0) {
                itemCount = 1;  // the no-results view
            } else {
                // Add an extra item to the count for the bottom padding view
                itemCount += 1;
            }
        }
        return itemCount;
    }
}
