/*
 * Lists installed apps that are not judged safe, so the user can check them and remove them.
 * onCreateView binds the views, registers the fragment with FragmentBridge and builds a
 * ThreatAdapter over mThreatList. startRescan runs a timed sequence on the UI thread: it shows the
 * scanning panel, launches a ScanThread and animates the panel away 2500 ms later. ScanThread
 * calls startScan off the UI thread, which posts the new entries back through mHandler, followed
 * by a status message that makes handleMessage refresh the adapter. deleteItem asks each selected
 * ThreatInfo to remove itself. onRemoveObject, the FragmentBridge callback, then prunes both lists
 * and updates the clean button.
 */
package garsalor.sien.com.garsalor.fragments;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.adapters.ThreatAdapter;
import garsalor.sien.com.garsalor.interfaces.CheckListener;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;
import garsalor.sien.com.garsalor.tools.HelperTool;
import garsalor.sien.com.garsalor.tools.ThreatInfo;
import garsalor.sien.com.garsalor.tools.OperationStatus;
import garsalor.sien.com.garsalor.views.ProgressWheel;

public class ThreatFragment extends BaseFragment implements FragmentBridge.IPackageObject {

    /**
     * Holds the fragment weakly, so a queued message alone does not keep it alive; once the
     * fragment is collected, its messages are dropped. It is created in onCreateView on the UI
     * thread, so its work runs on that thread's looper.
     */
    private static class ThreatHandler extends Handler {
        WeakReference<ThreatFragment> fragment;

        ThreatHandler(ThreatFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ThreatFragment fragmentInstance = fragment.get();
            if (fragmentInstance != null) {
                fragmentInstance.handleMessage(msg);
            }
        }
    }

    @Bind(R.id.scanning)
    protected ViewGroup mScanningViewGroup;
    @Bind(R.id.progress_wheel_loading_bar)
    protected ProgressWheel mProgressWheelLoadingBar;
    @Bind(R.id.progress_wheel_button)
    protected View mProgressWheelButton;

    @Bind(R.id.progress_wheel_summary)
    protected View mProgressWheelSummary;
    @Bind(R.id.title)
    protected TextView mProgressWheelTitle;

    @Bind(R.id.delete_list)
    protected ViewGroup mDeleteList;

    @Bind(R.id.check_all)
    protected CheckBox mCheckAll;
    @Bind(R.id.rescan_button)
    protected ImageButton mRescanButton;

    @Bind(R.id.delete_button)
    protected Button mCleanButton;


    @Bind(R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    /**
     * Shared by the UI thread and ScanThread. The shown code only changes it on the UI thread
     * through mHandler, while ScanThread reads its size.
     */
    List<ThreatInfo> mThreatList = new ArrayList<ThreatInfo>();
    ThreatAdapter mAdapter;


    /**
     * Reused by every rescan; its listener is replaced each time.
     */
    Animation exit_animation;


    Animation enter_animation;
    ThreatHandler mHandler;

    @Bind(R.id.bottom_options)
    protected View bottomOptions;


    /**
     * Taken from the inflater's context in onCreateView. startScan reads strings from it on
     * ScanThread, so a scan must not start before onCreateView.
     */
    private Resources mResources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_threat, container, false);
        ButterKnife.bind(this, view);
        // FragmentBridge keeps a single mThreatListener, so this replaces any fragment registered
        // before it; onDestroyView clears it.
        FragmentBridge.getInstance().mThreatListener = this;

        mResources = inflater.getContext().getResources();

        exit_animation = AnimationUtils.loadAnimation(ApplicationController.getAppContext(), R.anim.progress_wheel_exit_screen);

        enter_animation = AnimationUtils.loadAnimation(ApplicationController.getAppContext(), R.anim.progress_wheel_enter_screen);

        // Created before anything posts to it; startRescan and ScanThread both rely on it being
        // set.
        mHandler = new ThreatHandler(this);
        mAdapter = new ThreatAdapter(mThreatList);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(ApplicationController.getAppContext()));

        mRecyclerView.setAdapter(mAdapter);



        // Sets the clean button's label and enabled state from the adapter's current check count
        // before any row is touched.
        checkDeletePossibility();

        ((ThreatAdapter) mRecyclerView.getAdapter()).setOnCheckListener(new CheckListener() {
            @Override
            public void onCheck() {
                checkDeletePossibility();
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // hide the bottom options while the list is scrolling
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as non-idle, so the options return only once
                // scrolling has fully stopped.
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

        // ViewOutlineProvider and setOutlineProvider exist only from Lollipop, so older devices
        // keep the default outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {

                    // The oval is sized from progress_wheel_size rather than the view's bounds, so
                    // the outline is a circle of that dimension anchored at the view's top-left
                    // corner.
                    int progressWheelSize = mResources.getDimensionPixelSize(R.dimen.progress_wheel_size);

                    outline.setOval(0, 0, progressWheelSize, progressWheelSize);
                }
            };

            mProgressWheelButton.setOutlineProvider(viewOutlineProvider);
        }
        return view;
    }


    /**
     * Applies the header box's state to every row through setAllChecked. It also fires when code
     * calls mCheckAll.setChecked, as startRescan does.
     */
    @OnCheckedChanged(R.id.check_all)
    protected void setChecked(CompoundButton button, boolean checked) {
        ((ThreatAdapter) mRecyclerView.getAdapter()).setAllChecked(checked);
    }

    @OnClick(R.id.check_all_layout)
    protected void toogle(View view) {
        // A tap anywhere in the header row flips the checkbox, whose change listener then runs
        // setChecked. The switch acts only on check_all_layout, the one id bound to this method.
        switch (view.getId()) {
            case R.id.check_all_layout:
                mCheckAll.toggle();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending scan-result messages and rescan steps before the views are unbound.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        // Runs ThreatFragment$$ViewBinder.unbind, which nulls the bound view fields.
        ButterKnife.unbind(this);

        // Stops onRemoveObject from being delivered to a fragment whose views are gone.
        FragmentBridge.getInstance().mThreatListener = null;
    }


    /**
     * Mirrors the enabled state in opacity, 1.0 when enabled and 0.5 when disabled. Does nothing
     * while the view is unbound.
     */
    private void checkButtonsState() {
        if (mCleanButton != null) {
            if (mCleanButton.isEnabled()) {
                mCleanButton.setAlpha(1.0f);
            } else {
                mCleanButton.setAlpha(0.5f);
            }
        }
    }


    /**
     * Example: with three rows checked, the button reads the clean string followed by " (3)" and
     * is enabled; with none checked, it shows the plain clean string and is disabled.
     * checkButtonsState then sets the matching alpha.
     */
    protected void checkDeletePossibility() {

        // The adapter cast here is the mAdapter set in onCreateView.
        int count = ((ThreatAdapter) mRecyclerView.getAdapter()).getCheckCount();
        if (count > 0) {
            mCleanButton.setText(getText(R.string.clean) + " (" + count + ")");
            mCleanButton.setEnabled(true);

        } else {
            mCleanButton.setText(R.string.clean);
            mCleanButton.invalidate();
            mCleanButton.setEnabled(false);
        }

        checkButtonsState();
    }


    @OnClick({R.id.progress_wheel_button, R.id.rescan_button})
    protected void startRescan() {

        // Every step runs on the UI thread through mHandler. After 100 ms the screen switches to
        // scanning and the thread starts, and 2500 ms after that the panel leaves. That timer is
        // not tied to when the scan finishes, so results can arrive before or after the panel
        // hides.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressWheelSummary.setVisibility(View.INVISIBLE);
                mProgressWheelButton.setClickable(false);
                mCleanButton.setVisibility(View.GONE);

                mRescanButton.setVisibility(View.GONE);
                mDeleteList.setVisibility(View.INVISIBLE);

                // The enter animation plays only when the panel was hidden, so a rescan while it
                // is already showing does not replay it.
                if (mScanningViewGroup.getVisibility() == View.INVISIBLE) {
                    mScanningViewGroup.startAnimation(enter_animation);
                }
                mScanningViewGroup.setVisibility(View.VISIBLE);

                mProgressWheelTitle.setText(getString(R.string.scanning));

                mProgressWheelLoadingBar.pulsate();
                // Clearing the header box fires setChecked(false), which unchecks every row before
                // the new results arrive.
                mCheckAll.setChecked(false);

                // Returns at once, so the exit timer below counts from the start of the scan
                // rather than its end.
                doAsyncWork();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanningViewGroup.startAnimation(exit_animation);

                        // The listener must be attached before the animation ends. onAnimationEnd
                        // restores the list and buttons and stops the pulsing wheel.
                        exit_animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                mDeleteList.setVisibility(View.VISIBLE);

                                mScanningViewGroup.setVisibility(View.INVISIBLE);
                                mRescanButton.setVisibility(View.VISIBLE);
                                mCleanButton.setVisibility(View.VISIBLE);

                                mProgressWheelLoadingBar.stopPulsating();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        mScanningViewGroup.startAnimation(exit_animation);
                    }
                }, 2500);
            }
        }, 100);
    }

    @OnClick(R.id.delete_button)
    protected void deleteItem() {
        // The selection is copied into an array first, so the loop walks a fixed snapshot while
        // onRemoveObject removes entries from the collection getSelectedItems returns. With no
        // rows checked, the array is empty and nothing happens.
        ThreatInfo[] threats = mAdapter.getSelectedItems().toArray(new ThreatInfo[mAdapter.getSelectedItems().size()]);

        for (ThreatInfo threat : threats) {
            threat.removeObject(getActivity());
        }
    }


    /**
     * Removes every entry with the given package name from both the selection and mThreatList,
     * duplicates included. TextUtils.equals accepts nulls, and treats two nulls as equal. Does
     * nothing before onCreateView has built the adapter.
     */
    @Override
    public void onRemoveObject(String packageName) {
        if (null != mAdapter) {
            // Iterator.remove lets entries be dropped during the walk without a
            // ConcurrentModificationException.
            Iterator<ThreatInfo> iterator = mAdapter.getSelectedItems().iterator();

            while (iterator.hasNext()) {
                ThreatInfo packageInfo = iterator.next();

                if (TextUtils.equals(packageInfo.getPackageName(), packageName)) {
                    iterator.remove();
                }
            }

            Iterator<ThreatInfo> threatIterator = mThreatList.iterator();

            while (threatIterator.hasNext()) {
                ThreatInfo packageInfo = threatIterator.next();
                if (TextUtils.equals(packageInfo.getPackageName(), packageName)) {
                    threatIterator.remove();
                }
            }

            // A full refresh, then a relabel, so the clean button's count drops by the removed
            // selections.
            mAdapter.notifyDataSetChanged();
            checkDeletePossibility();
        }

    }


    /**
     * Runs on ScanThread, not the UI thread. Collects one entry per installed app that is not a
     * system app, not persistent, not this app, and not judged safe, then has the UI thread put
     * them in place of the list's entries.
     */
    void startScan(boolean safeOnly) {
        List<ApplicationInfo> appInfosL =
                ApplicationController.getAppContext().getPackageManager().getInstalledApplications(0);
        final List<ThreatInfo> found = new ArrayList<ThreatInfo>();

        for (ApplicationInfo apk : appInfosL) {
            // check is not system app
            if (HelperTool.isSystemProcess(apk))
                continue;
            // skip persistent apps
            if ((apk.flags & ApplicationInfo.FLAG_PERSISTENT) != 0)
                continue;
            // check is not this app
            if (apk.packageName.equals(ApplicationController.getAppContext().getPackageName()))
                continue;

            // An app counts as coming from a market when the package manager reports any installer
            // package for it; a null installer selects the outside-market label.
            boolean isFromMarket = ApplicationController.getAppContext().getPackageManager().
                    getInstallerPackageName(apk.packageName) != null;

            // skip applications that are considered safe
            if (safeOnly && HelperTool.isPackageFullSafe(ApplicationController.getAppContext(),
                    apk.packageName))
                continue;
            if (!safeOnly && HelperTool.isAPKFullSafe(ApplicationController.getAppContext(),
                    apk.packageName, new File(apk.publicSourceDir)))
                continue;

            String source;
            if (isFromMarket)
                source = mResources.getString(R.string.threat_market);
            else
                source = mResources.getString(R.string.threat_out_market);

            ThreatInfo threat = new ThreatInfo();
            threat.setLabel(apk.
                    loadLabel(ApplicationController.getAppContext().getPackageManager()).toString());
            threat.setIcon(apk.loadIcon(ApplicationController.getAppContext().
                    getPackageManager()));
            threat.setPackageName(apk.packageName);
            threat.setIsChecked(false);
            threat.setSource(source);

            //date
            File f = new File(apk.sourceDir);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            threat.date = formatter.format(new Date(f.lastModified()));

            found.add(threat);
        }
        // Only the finished list is handed over, and the swap runs on the UI thread, so
        // mThreatList keeps its old entries while the scan is running.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mThreatList.clear();
                mThreatList.addAll(found);
            }
        });

    }


    /**
     * Always scans in safeOnly mode. Each call starts a new thread, and the shown code neither
     * waits for nor stops an earlier one.
     */
    void doAsyncWork() {

        new ScanThread().launch(true);
    }


    class ScanThread extends Thread {
        boolean safeOnly;

        /**
         * safeOnly is set before start, and Thread.start makes that write visible to run on the
         * new thread.
         */
        public void launch(boolean safeOnly) {
            this.safeOnly = safeOnly;
            this.start();
        }


        @Override
        public void run() {
            startScan(safeOnly);

            // RUNNING_TERMINATE: threats listed, RESULT_NOTFOUND: none listed. The list is read
            // before the UI thread puts in the new entries; both refresh the adapter after that.
            if (mThreatList != null && mThreatList.size() > 0) {
                mHandler.sendEmptyMessage(OperationStatus.RUNNING_TERMINATE);
            } else {
                mHandler.sendEmptyMessage(OperationStatus.RESULT_NOTFOUND);
            }
        }
    }


    /**
     * Runs on the UI thread after the list swap posted by startScan, since both go through the
     * same handler queue in order. Both known statuses only redraw the list, and any other what
     * value is ignored.
     */
    private void handleMessage(Message msg) {
        if (msg.what == OperationStatus.RUNNING_TERMINATE) {
            mAdapter.notifyDataSetChanged();
        } else if (msg.what == OperationStatus.RESULT_NOTFOUND) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
