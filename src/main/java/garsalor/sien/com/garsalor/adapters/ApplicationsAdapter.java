/*
 * Feeds a RecyclerView with checkable FileInfo rows followed by one bottom padding row, or a
 * single no-results row when the list is empty. The list passed to update is held by reference and
 * sorted in place with FileComparator. Checkbox state lives in each FileInfo's isChecked, which
 * the select-all, selection and count methods read or write, and each change is reported to an
 * optional CheckListener.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.interfaces.CheckListener;
import garsalor.sien.com.garsalor.tools.FileInfo;
import garsalor.sien.com.garsalor.tools.HelperTool;

public class ApplicationsAdapter extends RecyclerView.Adapter {

    private static final int APP_VIEW_TYPE = 1;
    private static final int PADDING_VIEW_TYPE = 2;
    private static final int NO_RESULTS_VIEW_TYPE = 3;

    private List<FileInfo> mList;
    private CheckListener mCheckListener;


    public ApplicationsAdapter() {
    }

    /**
     * Stores the caller's list itself, not a copy, so the sort reorders the caller's list too.
     */
    public void update(final List<FileInfo> arList, int sortType) {
        mList = arList;
        sortDataBy(sortType);
    }


    public void setAllChecked(boolean isChecked){

        if(mList!=null) {
            for (FileInfo info : mList)
                info.isChecked=isChecked;

            // Every row is rebound, so each checkbox shows the new state.
            notifyDataSetChanged();
        }

    }

    public List<FileInfo> getSelectedItems(){

        List<FileInfo> selected=new ArrayList<FileInfo>();

        if(mList!=null) {
            for (FileInfo info : mList){
                if(info.isChecked)
                    selected.add(info);
            }
        }
        return selected;
    }



    public void setOnCheckListener(CheckListener mCheckListener) {
        this.mCheckListener = mCheckListener;
    }

    public void sortDataBy(final int sortType) {

         // A null list is skipped; otherwise the sort and refresh run while holding the list's
         // monitor.
         if (mList != null)
            synchronized (mList) {
                Collections.sort(mList, new FileComparator(sortType));
                notifyDataSetChanged();
            }
    }


    public int getCheckCount() {

        int count=0;

        for (FileInfo info : mList)
            if(info.isChecked)
                count++;

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 items, getItemCount gives 4, so positions 0 to 2 are app rows and 3 is padding.
        // With 0 items, the single position 0 is the no-results row.
        if(mList.size()==0)
            return NO_RESULTS_VIEW_TYPE;
        else
            return position == getItemCount() - 1 ? PADDING_VIEW_TYPE : APP_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case APP_VIEW_TYPE:

                vh = new ApplicationsViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
                break;


            case NO_RESULTS_VIEW_TYPE:
                //fallthrough
            case PADDING_VIEW_TYPE:
                //fallthrough
            default:
                // The no-results and padding rows share a plain holder and differ only in the
                // layout inflated.
                vh = new BasicViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                viewType == NO_RESULTS_VIEW_TYPE ?
                                        R.layout.list_item_no_results : R.layout.list_item_bottom_padding,
                                parent, false));
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // only application rows are bound; padding and empty rows have no data
        if (holder instanceof ApplicationsViewHolder) {

            ApplicationsViewHolder vh = (ApplicationsViewHolder) holder;

            // Positions at or beyond the list size have no FileInfo to show.
            if(mList.size()>position) {

                final FileInfo info = mList.get(position);

                vh.title.setText(info.getLabel());
                vh.icon.setImageDrawable(info.getIcon());
                vh.flag1.setText(info.date);
                vh.flag3.setText(HelperTool.SizeToHuman(info.size));

                vh.flag2.setText(info.status);

                // The new listener replaces the one left by the recycled holder's previous item
                // before setChecked runs, so restoring this row's state cannot write into another
                // item. setChecked may still invoke this listener, which rewrites the same value
                // and calls onCheck.
                vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        info.isChecked = isChecked;

                        if (mCheckListener != null)
                            mCheckListener.onCheck();
                    }
                });
                vh.checkBox.setChecked(info.isChecked);



            }
        }

    }

    public FileInfo getItem(final int position) {
        return mList.get(position);
    }


    /**
     * Returns the adapter's own list, so changes made through it skip sorting and notification.
     */
    public List<FileInfo> getItems() {
        return mList;
    }


    @Override
    public int getItemCount() {

       // A null list gives 0 rows, an empty list gives 1 (the no-results row), and n items give n
       // plus 1 (the padding row).
       int count=0;

        if(mList==null)
            count=0;
        else{

            count= mList.size();
            if(count==0)
                count=1;
            else
                count++;
        }

        return  count;
    }

}
