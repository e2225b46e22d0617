/*
 * Shows installed apps or APK files in a checkable list and acts on the checked rows: uninstall,
 * disable through the system settings page, delete, install or extract. The spinner position (0, 1
 * or 2) is the mode, and each change submits task 3 through doAsyncWork with that position as the
 * process type. When the fragment's handler gets RUNNING_TERMINATE, handleMessage loads
 * MemoryStats' data list into the adapter, applies the current sort and refreshes the header and
 * buttons. Each check change runs checkDeletePossibility, which relabels and enables the action
 * buttons, then checkButtonState, which dims disabled ones. Filter and sort choices are static, so
 * they carry over to new fragment instances.
 */
package garsalor.sien.com.garsalor.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.Constants;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.adapters.ApplicationsAdapter;
import garsalor.sien.com.garsalor.adapters.FileComparator;
import garsalor.sien.com.garsalor.dialogs.BackupAlertDialog;
import garsalor.sien.com.garsalor.interfaces.CheckListener;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;
import garsalor.sien.com.garsalor.tools.FileInfo;
import garsalor.sien.com.garsalor.tools.HelperTool;
import garsalor.sien.com.garsalor.tools.MemoryStats;
import garsalor.sien.com.garsalor.tools.TaskExecutor;
import garsalor.sien.com.garsalor.tools.OperationStatus;

public class ApplicationsFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener, FragmentBridge.IUpdaterCallback {
    /**
     * getFormattedHeaderInfo reads this, and the ANY value means no header line is shown.
     */
    public static int mFilterType = OperationStatus.PROCESS_APPLICATION_ACCESS_ANY;
    /**
     * Applied each time handleMessage loads new data, so a reload keeps the chosen order.
     */
    private static int mCurrentSortType = FileComparator.SORT_NAME;
    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    @Bind(R.id.apps_type)
    protected Spinner mAppsType;
    @Bind(R.id.filter_icon)
    protected ImageView mFilterView;
    @Bind(R.id.loading_progress)
    protected ProgressBar mProgLoading;
    @Bind(R.id.removeAppsBtn)
    protected Button mRemoveAppsButton;
    @Bind(R.id.extract_button)
    protected ImageButton mExtractAppsButton;
    @Bind(R.id.installAppsBtn)
    protected Button mInstallAppsButton;
    @Bind(R.id.rescan_button)
    protected ImageButton btnRescan;

    @Bind(R.id.bottom_options)
    protected View bottomOptions;
    @Bind(R.id.check_all)
    protected View mCheckAll;
    @Bind(R.id.filter_info_header)
    protected TextView mFilterInfoHdr;
    /**
     * Created in onCreateView and set to null in onDestroyView; callers such as onCheckList and
     * removeSelectedItems dereference it without a check.
     */
    private ApplicationsAdapter mAppAdapter;
    private FragmentHandler mHandler;
    /**
     * Set by setUserVisibleHint; onResume refreshes app status only when this is true.
     */
    private boolean mIsVisibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applications, container, false);
        // Binding must come before any use of the bound fields below.
        ButterKnife.bind(this, view);
        mHandler = new FragmentHandler(this);

        // The bridge holds a single update callback, so each new view registers this fragment, and
        // onDestroyView clears it again.
        FragmentBridge.getInstance().mUpdateCallback = this;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The bottom bar is hidden while the list scrolls and comes back when scrolling stops;
        // INVISIBLE keeps its layout space, so the list does not jump.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        bottomOptions.setVisibility(View.VISIBLE);
                        break;
                    default:
                        bottomOptions.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        mAppAdapter = new ApplicationsAdapter();
        // Every row check or uncheck recounts the selection and updates the action buttons.
        mAppAdapter.setOnCheckListener(new CheckListener() {
            @Override
            public void onCheck() {
                checkDeletePossibility();
            }
        });
        mRecyclerView.setAdapter(mAppAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages are removed, so a queued RUNNING_TERMINATE does not reach handleMessage
        // after the adapter has been cleared.
        mAppAdapter = null;
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        FragmentBridge.getInstance().mUpdateCallback = null;
        ButterKnife.unbind(this);
    }

    /**
     * Checks or unchecks every row. It also runs when handleMessage clears check_all, which resets
     * the selection after each load.
     */
    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.check_all)
    protected void setChecked(CompoundButton button, boolean checked) {
        ((ApplicationsAdapter) mRecyclerView.getAdapter()).setAllChecked(checked);
    }

    @Override
    @OnClick({R.id.sort_icon, R.id.rescan_button, R.id.filter_icon, R.id.extract_button, R.id.installAppsBtn, R.id.removeAppsBtn})
    public void onClick(View v) {
        // After whichever branch runs, checkButtonState updates the button alpha; for example,
        // rescan becomes disabled and is drawn at 0.5.
        switch (v.getId()) {
            case R.id.filter_icon: {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.filter_app);
                // The same lookup serves filter and sort constants, and Java requires the switch
                // case labels to be distinct, so a filter value can never map to a sort item.
                int id = getCurrentMenuFilterItem(mFilterType);
                popupMenu.getMenu().findItem(id).setChecked(true);
                popupMenu.show();
            }
            break;
            case R.id.sort_icon: {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.inflate(R.menu.sort_apps);
                int id = getCurrentMenuFilterItem(mCurrentSortType);
                popupMenu.getMenu().findItem(id).setChecked(true);
                popupMenu.show();
            }
            break;
            case R.id.rescan_button:
                // Rescan stays disabled until message RUNNING_TERMINATE enables it again. The
                // reload keeps the current process type.
                btnRescan.setEnabled(false);
                doAsyncWork(3, MemoryStats.mProcessType);
                break;
            case R.id.extract_button:
                showExtractDialog();
                break;
            case R.id.installAppsBtn:
                installSelectedItems();
                break;
            case R.id.removeAppsBtn:
                // In mode 1 (disable) the message is a plain string. Otherwise it is a plural
                // chosen by the checked count; for example, 3 checked rows select the plural form
                // for 3 and format 3 into the text.
                int resource = R.plurals.uninstall_confirm__text;
                if (mAppsType.getSelectedItemPosition() == 1) {
                    resource = R.string.disable_system_confirm__text;
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_DialogLight);
                dialogBuilder.setTitle(getString(R.string.uninstall_confirm_title));
                if (mAppsType.getSelectedItemPosition() == 1) {
                    dialogBuilder.setMessage(ApplicationController.getAppContext().getResources().getString(resource));

                } else {
                    dialogBuilder.setMessage(ApplicationController.getAppContext().getResources().getQuantityString(resource
                            , mAppAdapter.getCheckCount(), (Integer) mAppAdapter.getCheckCount()));
                }
                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner position is read when the user confirms, not when the dialog
                        // opens.
                        removeSelectedItems(mAppsType.getSelectedItemPosition());
                    }
                })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
        }
        checkButtonState();
    }

    /**
     * Maps a filter or sort constant to the popup menu item that gets the check mark, and returns
     * -1 for any other value.
     */
    int getCurrentMenuFilterItem(int itemId) {
        int menuId;
        switch (itemId) {
            case OperationStatus.PROCESS_APPLICATION_ACCESS_CALL:
                menuId = R.id.item_call_access;
                break;
            case OperationStatus.PROCESS_APPLICATION_ACCESS_SMS:
                menuId = R.id.item_sms_access;
                break;
            case OperationStatus.PROCESS_APPLICATION_ACCESS_LOCATION:
                menuId = R.id.item_location_access;
                break;
            case OperationStatus.PROCESS_APPLICATION_ACCESS_CAMERA:
                menuId = R.id.item_camera_access;
                break;
            case OperationStatus.PROCESS_APPLICATION_ACCESS_ANY:
                menuId = R.id.item_nofilter;
                break;
            case FileComparator.SORT_SIZE:
                menuId = R.id.sort_apps_by_size;
                break;
            case FileComparator.SORT_DATE:
                menuId = R.id.sort_apps_by_date;
                break;
            case FileComparator.SORT_NAME:
                menuId = R.id.sort_apps_by_name;
                break;
            default:
                menuId = -1;
                break;
        }
        return menuId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A filter choice reloads the data only while the process type is below
        // PROCESS_APPLICATION_APK; otherwise only the stored filter changes. A sort choice
        // re-sorts the adapter in place without a reload and is kept for later loads.
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.item_nofilter:
                mFilterType = OperationStatus.PROCESS_APPLICATION_ACCESS_ANY;
                if (MemoryStats.mProcessType < OperationStatus.PROCESS_APPLICATION_APK) {
                    doAsyncWork(3, MemoryStats.mProcessType);
                }
                break;
            case R.id.item_call_access:
                mFilterType = OperationStatus.PROCESS_APPLICATION_ACCESS_CALL;
                if (MemoryStats.mProcessType < OperationStatus.PROCESS_APPLICATION_APK) {
                    doAsyncWork(3, MemoryStats.mProcessType);
                }
                break;
            case R.id.item_sms_access:
                mFilterType = OperationStatus.PROCESS_APPLICATION_ACCESS_SMS;
                if (MemoryStats.mProcessType < OperationStatus.PROCESS_APPLICATION_APK) {
                    doAsyncWork(3, MemoryStats.mProcessType);
                }
                break;
            case R.id.item_location_access:
                mFilterType = OperationStatus.PROCESS_APPLICATION_ACCESS_LOCATION;
                if (MemoryStats.mProcessType < OperationStatus.PROCESS_APPLICATION_APK) {
                    doAsyncWork(3, MemoryStats.mProcessType);
                }
                break;
            case R.id.item_camera_access:
                mFilterType = OperationStatus.PROCESS_APPLICATION_ACCESS_CAMERA;
                if (MemoryStats.mProcessType < OperationStatus.PROCESS_APPLICATION_APK) {
                    doAsyncWork(3, MemoryStats.mProcessType);
                }
                break;
            case R.id.sort_apps_by_name:
                mAppAdapter.sortDataBy(FileComparator.SORT_NAME);
                mCurrentSortType = FileComparator.SORT_NAME;
                break;
            case R.id.sort_apps_by_size:
                mAppAdapter.sortDataBy(FileComparator.SORT_SIZE);
                mCurrentSortType = FileComparator.SORT_SIZE;
                break;
            case R.id.sort_apps_by_date:
                mAppAdapter.sortDataBy(FileComparator.SORT_DATE);
                mCurrentSortType = FileComparator.SORT_DATE;
                break;
            // Returning false reports the item as not handled here.
            default:
                retValue = false;
        }
        return retValue;
    }

    private void showExtractDialog() {
        // The dialog receives the adapter's list of checked items.
        BackupAlertDialog alertDialog = new BackupAlertDialog(getActivity(), mAppAdapter.getSelectedItems(), R.style.AppTheme_DialogLight);
        alertDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        this.mIsVisibleToUser = visible;
        // Becoming visible refreshes the checked apps' status only when the fragment is attached,
        // because the refresh needs getActivity().
        if (mIsVisibleToUser && isAdded())
            notifySystemAppStatusChange();
    }

    void releaseTasks() {
        // Releases task id 3, the same id that doAsyncWork submits.
        TaskExecutor.getInstance().releaseTask(3);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsVisibleToUser && isAdded())
            notifySystemAppStatusChange();
    }

    /**
     * Disables the list and shows progress until message RUNNING_TERMINATE arrives. The process
     * type is stored in MemoryStats before submission, and the rescan and filter paths read it back
     * from there.
     */
    void doAsyncWork(int forWhichData, int about) {
        // The list is disabled and the progress bar shown until handleMessage reverses both on
        // RUNNING_TERMINATE.
        mRecyclerView.setEnabled(false);
        mProgLoading.setVisibility(View.VISIBLE);
        MemoryStats.mProcessType = about;
        TaskExecutor.getInstance().submitTask(forWhichData);
    }

    /**
     * selection is the spinner mode. Mode 0 calls removeObject on each checked item, mode 1 opens
     * the system details page once per checked package, and mode 2 deletes each APK file through
     * onRemoveApp(FileInfo).
     */
    void removeSelectedItems(int selection) {
        if (selection == 0) {
            for (FileInfo fileInfo : mAppAdapter.getSelectedItems()) {
                fileInfo.removeObject(getActivity());
            }
        } else if (selection == 1) {
            for (FileInfo fileInfo : mAppAdapter.getSelectedItems()) {
                openAppDetailSetting(fileInfo);
            }
        } else if (selection == 2) {
            for (FileInfo fileInfo : mAppAdapter.getSelectedItems()) {
                onRemoveApp(fileInfo);
            }
        }
    }

    void installSelectedItems() {
        for (FileInfo fileInfo : mAppAdapter.getSelectedItems()) {
            // Each checked file is handed to HelperTool.installFile in turn.
            HelperTool.installFile(getActivity(), fileInfo);
        }
    }

    /**
     * Opens the system app details screen for the package; if no activity can handle it, nothing
     * happens and the user gets no feedback.
     */
    void openAppDetailSetting(FileInfo fileInfo) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + fileInfo.getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //noop
        }
    }

    /**
     * Runs only in mode 1 with at least one checked row. It re-reads each checked package's
     * enabled flag and flags from PackageManager and recomputes its status text, so a disable done
     * in Settings shows up on return. A package that is no longer installed is logged and skipped.
     */
    void notifySystemAppStatusChange() {
        if (mAppsType.getSelectedItemPosition() == 1 && mAppAdapter != null && mAppAdapter.getSelectedItems() != null &&
                !mAppAdapter.getSelectedItems().isEmpty()) {
            for (FileInfo fInfo : mAppAdapter.getSelectedItems()) {
                try {
                    ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(fInfo.getPackageName(), 0);
                    fInfo.enabled = applicationInfo.enabled;
                    fInfo.flags = applicationInfo.flags;
                    fInfo.status = HelperTool.getAppStatusText(getActivity(), fInfo);
                    mAppAdapter.notifyDataSetChanged();
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d("notifyAppStatusChange", "PackageManager.NameNotFoundException");
                }
            }
        }
    }

    /**
     * Each action button is drawn at alpha 1 when enabled and 0.5 when disabled. The null checks
     * let this run when a view is not bound.
     */
    private void checkButtonState() {
        if (mInstallAppsButton != null) {
            if (mInstallAppsButton.isEnabled()) {
                mInstallAppsButton.setAlpha(1.f);
            } else {
                mInstallAppsButton.setAlpha(0.5f);
            }
        }
        if (mRemoveAppsButton != null) {
            if (mRemoveAppsButton.isEnabled()) {
                mRemoveAppsButton.setAlpha(1.f);
            } else {
                mRemoveAppsButton.setAlpha(0.5f);
            }
        }
        if (mExtractAppsButton != null) {
            if (mExtractAppsButton.isEnabled()) {
                mExtractAppsButton.setAlpha(1.f);
            } else {
                mExtractAppsButton.setAlpha(0.5f);
            }
        }

        if (btnRescan != null) {
            if (btnRescan.isEnabled()) {
                btnRescan.setAlpha(1.f);
            } else {
                btnRescan.setAlpha(0.5f);
            }
        }
    }

    /**
     * With 3 checked rows in mode 0, the remove button reads the uninstall string plus " (3)" and
     * every action button is enabled. With 0 checked, the labels drop the count and all three
     * buttons are disabled. The install label is updated even when the button is hidden.
     */
    private void checkDeletePossibility() {
        int checkCount = mAppAdapter.getCheckCount();
        if (checkCount > 0) {
            mInstallAppsButton.setText(getText(R.string.install) + " (" + checkCount + ")");
            mRemoveAppsButton.setEnabled(true);
            mExtractAppsButton.setEnabled(true);
            mInstallAppsButton.setEnabled(true);
            switch (mAppsType.getSelectedItemPosition()) {
                case 0:
                    mRemoveAppsButton.setText(getString(R.string.uninstall) + " (" + checkCount + ")");
                    break;
                case 1:
                    mRemoveAppsButton.setText(getString(R.string.disable) + " (" + checkCount + ")");
                    break;
                case 2:
                    mRemoveAppsButton.setText(getString(R.string.delete) + " (" + checkCount + ")");
                    break;
            }

        } else {
            switch (mAppsType.getSelectedItemPosition()) {
                case 0:
                    mRemoveAppsButton.setText(getString(R.string.uninstall));
                    break;
                case 1:
                    mRemoveAppsButton.setText(getString(R.string.disable));
                    break;
                case 2:
                    mRemoveAppsButton.setText(getString(R.string.delete));
                    break;
            }

            mInstallAppsButton.setText(R.string.install);
            mRemoveAppsButton.setEnabled(false);
            mExtractAppsButton.setEnabled(false);
            mInstallAppsButton.setEnabled(false);
        }
        checkButtonState();
    }

    @Override
    public void onCheckList(boolean check) {
        mAppAdapter.setAllChecked(check);
    }

    @Override
    public void onRemoveApp(String packageName) {
        if (mAppAdapter != null) {
            List<FileInfo> selectedItems = mAppAdapter.getSelectedItems();
            synchronized (this) {
                Iterator<FileInfo> itr = selectedItems.iterator();
                FileInfo fInfo;
                while (itr.hasNext()) {
                    fInfo = itr.next();
                    if (TextUtils.equals(fInfo.getPackageName(), packageName)) {
                        itr.remove();
                    }
                }
            }
            List<FileInfo> items = mAppAdapter.getItems();
            synchronized (this) {
                if (items != null) {
                    Iterator<FileInfo> itr = items.iterator();
                    FileInfo fInfo;
                    while (itr.hasNext()) {
                        fInfo = itr.next();
                        if (TextUtils.equals(fInfo.getPackageName(), packageName)) {
                            itr.remove();
                        }
                    }
                }
            }

            mAppAdapter.notifyDataSetChanged();
            checkDeletePossibility();
        }
    }

    @Override
    public void onRemoveApp(FileInfo fileInfo) {
        if (fileInfo.mFile.delete()) {
            for (int i = 0; i < mAppAdapter.getItemCount(); i++) {
                if (mAppAdapter.getItem(i) == fileInfo) {
                    mAppAdapter.getItems().remove(i);
                    break;
                }
            }
            mAppAdapter.getSelectedItems().remove(fileInfo);
            getHandler().sendEmptyMessage(OperationStatus.REMOVE_APK_SUCCESS);
            mAppAdapter.notifyDataSetChanged();
            checkDeletePossibility();
        }
    }

    @SuppressWarnings("unused")
    @Override
    @OnItemSelected(R.id.apps_type)
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.apps_type:
                switch (position) {
                    case 0:
                        mExtractAppsButton.setVisibility(View.VISIBLE);
                        mInstallAppsButton.setVisibility(View.GONE);
                        mRemoveAppsButton.setText(getString(R.string.uninstall));
                        mFilterView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mExtractAppsButton.setVisibility(View.VISIBLE);
                        mInstallAppsButton.setVisibility(View.GONE);
                        mRemoveAppsButton.setText(getString(R.string.disable));
                        mFilterView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        mExtractAppsButton.setVisibility(View.GONE);
                        mInstallAppsButton.setVisibility(View.VISIBLE);
                        mRemoveAppsButton.setText(getString(R.string.delete));
                        mFilterView.setVisibility(View.INVISIBLE);
                        break;
                }
                doAsyncWork(3, position);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns an empty string in mode 2 or when no filter is set, and handleMessage then hides the
     * header. Otherwise the count comes from MemoryStats' data list: 0 gives the filter_info_empty
     * text, and 5 gives the filter_info plural for 5 with 5 and the filter's display name as
     * arguments.
     */
    String getFormattedHeaderInfo(int filterType) {
        int size;
        String str = "";
        if (mAppsType.getSelectedItemPosition() == 2) {
            str = "";//no info for backup
        } else {
            if (filterType == OperationStatus.PROCESS_APPLICATION_ACCESS_ANY) {
                str = "";
            } else {
                size = MemoryStats.getInstance().getDataList().size();
                String filterTypeStr = Constants.FilterDisplayName.getString(filterType);
                if (size < 1) {
                    str = getString(R.string.filter_info_empty, filterTypeStr);
                } else {
                    str = getResources().getQuantityString(R.plurals.filter_info, size, size, filterTypeStr);
                }
            }
        }
        return str;
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Only RUNNING_TERMINATE is handled. It loads the MemoryStats data list into the adapter with
     * the current sort and clears check_all. Through the bound listener, that also unchecks all
     * rows. It then recounts and re-enables rescan.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case OperationStatus.RUNNING_TERMINATE:
                // The adapter is filled first, then the views are updated; each of those view
                // updates is guarded against a null view.
                mAppAdapter.update(MemoryStats.getInstance().getDataList(), mCurrentSortType);
                if (mRecyclerView != null) {
                    mRecyclerView.setEnabled(true);
                    String filtersApplliedString = getFormattedHeaderInfo(mFilterType);
                    if (!TextUtils.isEmpty(filtersApplliedString)) {
                        mFilterInfoHdr.setVisibility(View.VISIBLE);
                        mFilterInfoHdr.setText(filtersApplliedString);
                    } else {
                        mFilterInfoHdr.setVisibility(View.GONE);
                    }
                }
                if (mProgLoading != null) {
                    mProgLoading.setVisibility(View.GONE);
                }

                ((CheckBox) mCheckAll).setChecked(false);
                checkDeletePossibility();
                // Rescan is enabled again here, and checkButtonState then restores its full alpha.
                if (btnRescan != null) btnRescan.setEnabled(true);
                checkButtonState();
                break;
        }
    }

    /**
     * Holds the fragment through a weak reference, so queued messages do not keep it alive; if it
     * has been collected, the message is dropped.
     */
    private static class FragmentHandler extends Handler {
        WeakReference<ApplicationsFragment> fragmentRef;

        FragmentHandler(ApplicationsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ApplicationsFragment fragment = fragmentRef.get();
            if (fragment != null)
                fragment.handleMessage(msg);
        }
    }

}
