/*
 * Feeds a RecyclerView with one checkable row per ProcessInfo, then a bottom padding row, or a
 * single no-results row when the list is empty. The caller supplies data through update, and
 * RecyclerView then asks getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder in
 * turn. Each ProcessInfo's selected flag holds the selection. The row checkboxes, setAllChecked,
 * getSelectedItems and getCheckCount all read or write that flag, and the optional CheckListener
 * is told of each checkbox change.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.garbevan.urbooster.models.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.interfaces.CheckListener;

public class MemoryAdapter extends RecyclerView.Adapter {
    private static final int PROCESS_VIEW_TYPE = 1;
    private static final int PADDING_VIEW_TYPE = 2;
    private static final int NO_RESULTS_VIEW_TYPE = 3;

    /**
     * Null until update is called. A null list gives zero rows, while an empty list gives the
     * single no-results row.
     */
    private List<ProcessInfo> mList;
    private CheckListener mCheckListener;

    public MemoryAdapter() {
        super();
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void update(List<ProcessInfo> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns null when no list has been set; otherwise returns a new list of the items whose
     * selected flag is set, in list order.
     */
    public ArrayList<ProcessInfo> getSelectedItems() {
        ArrayList<ProcessInfo> selectedItems = null;
        if (mList != null) {
            selectedItems = new ArrayList<ProcessInfo>();
            for (ProcessInfo item : mList) {
                if (item.isSelected())
                    selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    public void setOnCheckListener(CheckListener listener) {
        mCheckListener = listener;
    }

    /**
     * Does nothing before a list is set. Otherwise it writes the flag into every item and redraws,
     * so the bound checkboxes show the new state.
     */
    public void setAllChecked(boolean isChecked) {
        if (mList != null) {
            for (ProcessInfo item : mList) {
                item.setSelected(isChecked);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Counts the items whose selected flag is set; returns 0 when no list is set.
     */
    public int getCheckCount() {
        int count = 0;
        if (mList != null) {
            for (ProcessInfo item : mList) {
                if (item.isSelected())
                    count++;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list getItemCount is 1, so position 0 is the no-results row. This is
        // reached only with a non-null list, because a null list yields zero rows.
        if (mList.size() == 0) {
            return NO_RESULTS_VIEW_TYPE;
        }
        // The last position is the extra padding row: with 3 items the count is 4, and position 3
        // gets the padding type.
        if (position == getItemCount() - 1) {
            return PADDING_VIEW_TYPE;
        }
        return PROCESS_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder itemView = null;
        switch (viewType) {
            // Unknown types fall through to the padding layout, so some holder is always returned.
            default:
            case PADDING_VIEW_TYPE:
                itemView = new BasicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.list_item_bottom_padding, viewGroup, false));
                break;

            case 1: {
                itemView = new MemoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.list_item_processes, viewGroup, false));
                break;
            }

            case NO_RESULTS_VIEW_TYPE:
                itemView = new BasicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.list_item_no_results, viewGroup, false));
                break;
        }
        return itemView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Padding and no-results rows use another holder type and stay as inflated.
        if (holder instanceof MemoryViewHolder) {
            MemoryViewHolder memoryHolder = (MemoryViewHolder) holder;

            // Only positions inside the data are bound.
            if (mList.size() > position) {
                final ProcessInfo processInfo = mList.get(position);

                memoryHolder.title.setText(processInfo.getAppName());
                memoryHolder.icon.setImageDrawable(processInfo.getIcon());
                memoryHolder.flag3.setText(processInfo.getApkSizeText());
                memoryHolder.flag1.setText(processInfo.getTypeLabel());
                memoryHolder.flag2.setText(processInfo.getPriorityLabel());
                memoryHolder.flag4.setText(processInfo.getMemoryShareText());
                // The listener is replaced before setChecked, so restoring state on a recycled
                // holder does not write into the item it showed before. setChecked may still fire
                // this new listener, which stores the same value and calls onCheck.
                memoryHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        processInfo.setSelected(isChecked);
                        if (mCheckListener != null)
                            mCheckListener.onCheck();
                    }
                });
                memoryHolder.checkBox.setChecked(processInfo.isSelected());
                // The maximum is set first so the progress is not clamped to the default maximum
                memoryHolder.progressBar.setMax(1000);
                memoryHolder.progressBar.setProgress(50);
                // Maps the memory share onto the 0 to 1000 range: a share of 0.25 becomes 250.
                memoryHolder.progressBar.setProgress((int) (processInfo.getMemoryShare() * 1000.0));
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
            // For example, 5 items yield 6 rows, and 0 items yield 1.
            if (itemCount == 0) {
                itemCount = 1;
            } else {
                // Add an extra item to the count to create: margin view, or
                // bottom view
                itemCount += 1;
            }
        }
        return itemCount;
    }
}
