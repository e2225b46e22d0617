/*
 * Shows a device memory card and a checkable list of running processes, and lets the user rescan
 * or kill the selected processes. Scans start when the fragment becomes visible or when a rescan
 * button is tapped; each result flows into updateUI, which fills the card and list and then
 * refreshes the clean button. Cleaning sends either a clean-all request or a request for the
 * selected processes. The result then passes through updateUI and finishDeleting, which waits for
 * a local 0–100 counter to finish before restoring the screen. All delayed UI steps run on one
 * Handler, whose pending work is dropped in onDestroyView before the views are unbound.
 */
package garsalor.sien.com.garsalor.fragments;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.garbevan.urbooster.BoosterRequests;
import com.garbevan.urbooster.callbacks.MemoryResultCallback;
import com.garbevan.urbooster.callbacks.MemoryResultListener;
import com.garbevan.urbooster.models.MemoryResult;
import com.garbevan.urbooster.models.ProcessInfo;

import java.util.ArrayList;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.adapters.MemoryAdapter;
import garsalor.sien.com.garsalor.interfaces.CheckListener;
import garsalor.sien.com.garsalor.views.ProgressWheel;

public class MemoryFragment extends BaseFragment {

    /**
     * Cleaning counter shared by the ticking runnable in startCleaning and by
     * finishDeleting(result). It is reset to 0 at each clean, and the finish branch runs only when
     * it equals exactly 100.
     */
    private int mProgress = 0;

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null again after unbind
     * in onDestroyView. They are protected rather than private because the binder assigns them
     * directly.
     */
    @Bind(R.id.scanning) protected ViewGroup mScanningViewGroup;
    @Bind(R.id.progress_wheel_loading_bar) protected ProgressWheel mProgressWheelLoadingBar;
    @Bind(R.id.progress_wheel_button) protected View mProgressWheelButton;
    @Bind(R.id.progress_wheel_summary) protected View mProgressWheelSummary;
    @Bind(R.id.title) protected TextView mProgressWheelTitle;
    @Bind(R.id.percentage) protected TextView mProgressWheelPercentage;

    @Bind(R.id.delete_list) protected ViewGroup mDeleteList;

    @Bind(R.id.check_all) protected CheckBox mCheckAll;
    @Bind(R.id.delete_list_option)  protected TextView mDeleteOptionText;

    @Bind(R.id.rescan_button) protected ImageButton mRescanButton;
    @Bind(R.id.delete_button) protected Button mCleanButton;

    @Bind(R.id.memory_tab) protected View mMemoryTab;
    @Bind(R.id.memory_tab_title) protected TextView mMemoryTabTitle;
    @Bind(R.id.memory_tab_usage) protected TextView mMemoryTabUsage;
    @Bind(R.id.memory_tab_capacity) protected TextView mMemoryTabCapacity;
    @Bind(R.id.memory_tab_progress) protected ProgressBar mMemoryTabProgress;

    @Bind(R.id.recycler_view) protected RecyclerView mRecyclerView;
    @Bind(R.id.bottom_options) protected View bottomOptions;

    /**
     * Created in onCreateView on the main thread, so every posted runnable touches views on that
     * thread. It is the single queue that onDestroyView clears.
     */
    private Handler mHandler;
    private Resources mResources;
    /**
     * The animations are loaded once per view creation. startRescan replaces the exit animation's
     * listener on every rescan.
     */
    Animation exit_animation;
    Animation enter_animation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_memory, container, false);
        // Binding must happen before any bound field is used below; otherwise these fields are
        // still null.
        ButterKnife.bind(this, v);

        mHandler = new Handler();
        mResources = inflater.getContext().getResources();

        exit_animation = AnimationUtils.loadAnimation(ApplicationController.getAppContext(),
                R.anim.progress_wheel_exit_screen);
        enter_animation = AnimationUtils.loadAnimation(ApplicationController.getAppContext(),
                R.anim.progress_wheel_enter_screen);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(ApplicationController.getAppContext()));
        mRecyclerView.setAdapter(new MemoryAdapter());

        ((MemoryAdapter) mRecyclerView.getAdapter()).setOnCheckListener(new CheckListener() {
            @Override
            public void onCheck() {
                MemoryFragment.this.checkDeletePossibility();
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The bottom options are shown only while the list is idle. They are hidden during both
        // dragging and settling.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch(newState)
                {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        bottomOptions.setVisibility(View.VISIBLE);
                        break;
                    default:
                        bottomOptions.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        mMemoryTab.setClickable(false);

        if (Build.VERSION.SDK_INT >= 21) {
            // Clip the progress wheel button to a circle
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @TargetApi(21)
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval spans a progress_wheel_size square anchored at the top-left corner.
                    // It clips to a circle only if the button is drawn at that size.
                    int size = mResources.getDimensionPixelSize(R.dimen.progress_wheel_size);
                    outline.setOval(0, 0, size, size);
                }
            };
            mProgressWheelButton.setOutlineProvider(viewOutlineProvider);
        }
        return v;
    }
    /**
     * This also runs when startRescan or startCleaning calls setChecked(false) while the box is
     * checked, so those calls uncheck every row too.
     */
    @OnCheckedChanged(R.id.check_all)
    protected void setChecked(CompoundButton compound, boolean checked) {
        ((MemoryAdapter) mRecyclerView.getAdapter()).setAllChecked(checked);
    }

    /**
     * Tapping anywhere on the row toggles the checkbox. The resulting checked-change event then
     * reaches setChecked.
     */
    @OnClick(R.id.check_all_layout)
    protected void toogle(View click) {
        switch (click.getId()) {
            case R.id.check_all_layout:
                mCheckAll.toggle();
                break;
        }
    }
    @Override
    public void onDestroyView() {
        // Dropping every pending runnable first keeps delayed scan, clean and counter steps from
        // touching views that unbind is about to null.
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ButterKnife.unbind(this);
    }

    /**
     * A fresh scan is requested each time the fragment becomes visible. The isAdded check covers
     * visibility hints that arrive before the fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Check that the fragment is visible
        if (isVisibleToUser && isAdded()) {

            BoosterRequests.requestMemoryScan(ApplicationController.getAppContext(), new MemoryResultCallback() {
                @Override
                public void onMemoryResult(MemoryResult result) {
                    updateUI(result);
                }
            });
        }
    }
    /**
     * The callback can arrive after the fragment is detached, so nothing is touched unless it is
     * still added. This method requires a non-zero total memory.
     */
    private void updateUI(MemoryResult result) {
        if (isAdded()) {
            // fill memory card
            long progress = 100L * result.getUsedMemory() / result.getTotalMemory();

            mMemoryTabProgress.setProgress((int) progress);
            mMemoryTabCapacity.setText(result.getFreeMemoryText()+ " " +getString(R.string.available));
            mMemoryTabUsage.setText(result.getUsedMemoryText()+ " " +getString(R.string.used));

            // The process count is substituted into the format string that labels the delete list.
            String assessInfo2 = mResources.getString(R.string.memory_assess_info2, result.getProcessCount());

            mDeleteOptionText.setText(assessInfo2);
            ((MemoryAdapter) mRecyclerView.getAdapter()).update(result.getProcesses());
            // The adapter's rows have just been replaced, so the checked count is recomputed for
            // the clean button.
            checkDeletePossibility();


            if (mDeleteList.getVisibility() == View.VISIBLE) {
                checkDeletePossibility();
            }
        }
    }

    /**
     * A disabled clean button is dimmed to half opacity, and an enabled one is drawn fully opaque.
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
     * The clean button's label and enabled state follow the adapter's checked count. With 3 rows
     * checked, the label is the clean string followed by " (3)" and the button is enabled. With 0
     * checked, the plain label is restored and the button is disabled.
     */
    protected void checkDeletePossibility() {
        int checks = ((MemoryAdapter) mRecyclerView.getAdapter()).getCheckCount();
        if (checks > 0) {
            mCleanButton.setText(getText(R.string.clean) + " (" + checks + ")");
            mCleanButton.setEnabled(true);
        } else {
            mCleanButton.setText(R.string.clean);
            mCleanButton.invalidate();
            mCleanButton.setEnabled(false);
        }
        checkButtonsState();
    }

    /**
     * After 100 ms this hides the results, shows the pulsing scanning panel and requests a scan.
     * After a further 2500 ms it plays the exit animation, whose end restores the result views.
     * The scan result can arrive before or after that timer; updateUI fills the list either way.
     */
    @OnClick({R.id.progress_wheel_button, R.id.rescan_button})
    protected void startRescan() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressWheelSummary.setVisibility(View.INVISIBLE);
                mProgressWheelButton.setClickable(false);
                mMemoryTabProgress.setIndeterminate(true);

                mCleanButton.setVisibility(View.GONE);
                mRescanButton.setVisibility(View.GONE);
                mDeleteList.setVisibility(View.INVISIBLE);

                // Without braces, only startAnimation depends on the panel being invisible.
                // setVisibility(VISIBLE) runs every time.
                if (mScanningViewGroup.getVisibility() == View.INVISIBLE)
                    mScanningViewGroup.startAnimation(enter_animation);
                    mScanningViewGroup.setVisibility(View.VISIBLE);

                mProgressWheelPercentage.setVisibility(View.INVISIBLE);
                mProgressWheelTitle.setText(getString(R.string.scanning));
                mProgressWheelLoadingBar.pulsate();
                // Unchecking the box here also clears every row's check through setChecked, if the
                // box was checked.
                mCheckAll.setChecked(false);

                // prepare the callback object
                BoosterRequests.requestMemoryScan(ApplicationController.getAppContext(), new MemoryResultCallback() {
                    @Override
                    public void onMemoryResult(MemoryResult result) {
                        updateUI(result);
                    }
                });

                // The scanning panel stays up for a fixed 2500 ms, whether or not the scan has
                // returned.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScanningViewGroup.startAnimation(exit_animation);
                        // onAnimationEnd undoes the setup above. It shows the percentage, list and
                        // buttons, stops the pulse and makes the wheel clickable again.
                        exit_animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mProgressWheelPercentage.setVisibility(View.VISIBLE);
                                mDeleteList.setVisibility(View.VISIBLE);
                                mScanningViewGroup.setVisibility(View.INVISIBLE);

                                mRescanButton.setVisibility(View.VISIBLE);
                                mCleanButton.setVisibility(View.VISIBLE);
                                mMemoryTabProgress.setIndeterminate(false);
                                mProgressWheelLoadingBar.stopPulsating();
                                mProgressWheelButton.setClickable(true);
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

    /**
     * After 100 ms this switches to the rotating cleaning state, sends either a clean-all or a
     * per-process request, and starts a counter that climbs 1% per handler pass up to 100. A tap
     * while a clean is running is ignored.
     */
    @OnClick(R.id.delete_button)
    protected void startCleaning() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressWheelLoadingBar.isRotating()) return;
                // Resetting to 0 means finishDeleting waits for this clean's counter run rather
                // than one left at 100 from an earlier clean.
                mProgress = 0;
                mProgressWheelButton.setClickable(false);
                mScanningViewGroup.setVisibility(View.VISIBLE);
                mProgressWheelLoadingBar.rotateClockwise();

                mMemoryTabTitle.setVisibility(View.INVISIBLE);
                mMemoryTabCapacity.setVisibility(View.INVISIBLE);
                mMemoryTabProgress.setIndeterminate(true);
                mMemoryTabUsage.setText(mResources.getString(R.string.cleaning));
                mProgressWheelTitle.setText(mResources.getString(R.string.cleaning));

                mDeleteList.setVisibility(View.INVISIBLE);

                // The check-all box chooses the request: when checked, everything is cleaned;
                // otherwise only the adapter's selected processes are.
                if (mCheckAll.isChecked()) {
                    BoosterRequests.requestMemoryClean(ApplicationController.getAppContext(),
                            new MemoryResultListener() {

                                @Override
                                public void onMemoryResult(MemoryResult result) {
                                    updateUI(result);
                                    finishDeleting(result);
                                }
                            });
                } else {
                    // clean process
                    ArrayList<ProcessInfo> apps = ((MemoryAdapter) mRecyclerView.getAdapter()).getSelectedItems();
                    BoosterRequests.requestProcessClean(ApplicationController.getAppContext(), apps,
                            new MemoryResultListener() {
                                @Override
                                public void onMemoryResult(MemoryResult result) {
                                    updateUI(result);
                                    finishDeleting(result);
                                }
                            });
                }
                // The box is unchecked only after the selected items have been read. If it was
                // checked, this also clears the row checks.
                mCheckAll.setChecked(false);
                // Each run re-posts itself without delay, so the counter rises by one per
                // main-loop pass. It stops when it reaches 100.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress++;
                        mProgressWheelPercentage.setText(mProgress + "%");
                        if (mProgress < 100) {
                            mHandler.post(this);
                        }
                    }
                });
            }
        }, 100);
    }

    private void finishDeleting() {
        mDeleteList.setVisibility(View.VISIBLE);
        mMemoryTabTitle.setVisibility(View.VISIBLE);
        mMemoryTabCapacity.setVisibility(View.VISIBLE);
        mMemoryTabProgress.setIndeterminate(false);
        mScanningViewGroup.setVisibility(View.INVISIBLE);
        mProgressWheelLoadingBar.stopRotating();

        Snackbar
                .make(getView(), getString(R.string.seleted_apps_killed),
                        Snackbar.LENGTH_SHORT)
                .setAction("", null)
                .show();
    }

    /**
     * A result that arrives early is held until the counter reaches 100. For example, if the
     * result comes while mProgress is 40, this re-posts itself every 100 ms until the counter hits
     * 100. A null result never takes the first branch.
     */
    private void finishDeleting(final MemoryResult result) {
        if (mProgress == 100 && result != null) {
            mDeleteList.setVisibility(View.VISIBLE);
            mMemoryTabTitle.setVisibility(View.VISIBLE);
            mMemoryTabCapacity.setVisibility(View.VISIBLE);
            mMemoryTabProgress.setIndeterminate(false);
            mScanningViewGroup.setVisibility(View.INVISIBLE);
            mProgressWheelLoadingBar.stopRotating();
            mProgressWheelButton.setClickable(true);
            // When no memory was freed, the text is cleared. The empty message then makes the
            // toast below show the phone-optimized string instead.
            if(result.getMemoryFreed() > 0)
                result.setMemoryFreedText(String.format(mResources.getString(R.string.memory_cleaned), result.getMemoryFreedText()));
            else
                result.setMemoryFreedText("");

            String message = result.getMemoryFreedText();
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(ApplicationController.getAppContext(), message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ApplicationController.getAppContext(), mResources.getString(R.string.phone_optimized), Toast.LENGTH_LONG).show();
            }
        } else {
            // wait until the progress counter reaches 100 while the view still exists
            if(mProgressWheelTitle == null ) return;
            mHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         finishDeleting(result);
                                     }
                                 }, 100
            );
        }
    }
}
