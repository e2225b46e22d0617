/*
 * Shows device storage usage and lets the user delete application cache and empty files, running
 * scans and deletions through BoosterRequests and animating a progress wheel while they run.
 * onCreateView binds the views and creates the Handler that carries every delayed step;
 * onDestroyView drops pending steps and unbinds. Results from setUserVisibleHint, startRescan and
 * startDeleting all flow into updateUI, which leaves the views alone once the fragment is
 * detached. startRescan and startDeleting coordinate with their result callbacks through the
 * static resultFetched flag. For deletion they also use the mProgress counter and the static
 * timeOutSetUp flag, and finishDeleting waits on the counter before it restores the result views.
 */
package garsalor.sien.com.garsalor.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.garbevan.urbooster.BoosterRequests;
import com.garbevan.urbooster.callbacks.FilesResultCallback;
import com.garbevan.urbooster.callbacks.FilesResultListener;
import com.garbevan.urbooster.models.FileInputOptions;
import com.garbevan.urbooster.models.FilesResult;

import java.util.concurrent.TimeUnit;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.views.ProgressWheel;

public class FilesFragment extends BaseFragment {

    /**
     * Created in onCreateView on the thread that calls it, so runnables posted here run on that
     * thread and may touch views; it is null until then.
     */
    private Handler mHandler;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_REQUEST = 1;
    /**
     * Deletion percentage shown in mPercentage, counted from 0 to 100 by startDeleting;
     * finishDeleting restores the views only when it equals 100.
     */
    private int mProgress = 0;
    /**
     * Wait after the delete counter reaches 100 before falling back to a rescan: 10 seconds, i.e.
     * 10000 ms.
     */
    static long timeOut = TimeUnit.SECONDS.toMillis(10);
    /**
     * Both flags are static, so every FilesFragment instance shares them. timeOutSetUp marks that
     * the counter has scheduled its timeout check, and resultFetched marks that the awaited scan
     * or delete result has arrived.
     */
    static boolean timeOutSetUp = false;
    static boolean resultFetched = false;
    @Bind(R.id.scanning)
    protected ViewGroup mScanningViewGroup;
    @Bind(R.id.progress_wheel_loading_bar)
    protected ProgressWheel mProgressWheelLoadingBar;
    @Bind(R.id.progress_wheel_button)
    protected View mProgressWheelButton;
    @Bind(R.id.progress_wheel_summary)
    protected View mProgressWheelSummary;
    @Bind(R.id.delete_list)
    protected ViewGroup mDeleteList;
    @Bind(R.id.delete_list_title)
    protected TextView mDeleteTitle;
    @Bind(R.id.title)
    protected TextView mTitle;
    @Bind(R.id.percentage)
    protected TextView mPercentage;
    @Bind(R.id.delete_list_application_cache_size)
    protected TextView mDeleteApplicationCacheSize;
    @Bind(R.id.delete_list_empty_files_size)
    protected TextView mDeleteEmptyFilesSize;
    @Bind(R.id.delete_actions)
    protected ViewGroup mDeleteActions;
    @Bind(R.id.delete_list_all)
    protected CheckBox mCheckAll;
    @Bind(R.id.delete_list_application_cache)
    protected CheckBox mDeleteApplicationCacheCheckbox;
    @Bind(R.id.delete_list_empty_files)
    protected CheckBox mDeleteEmptyFilesCheckbox;
    @Bind(R.id.delete_button)
    protected Button mDeleteButton;

    @Bind(R.id.files_tab)
    protected View mFilesTab;
    @Bind(R.id.files_tab_title)
    protected TextView mFilesTabTitle;
    @Bind(R.id.files_tab_usage)
    protected TextView mFilesTabUsage;
    @Bind(R.id.files_tab_capacity)
    protected TextView mFilesTabCapacity;
    @Bind(R.id.files_tab_progress)
    protected ProgressBar mFilesTabProgress;

    /**
     * Loaded in onCreateView; exit_animation gets a new listener each time a scan poll finds its
     * result.
     */
    Animation enter_animation, exit_animation;
    private Resources mResources;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_files, container, false);
        // Binding must come before any use of the annotated fields, such as mFilesTab and
        // mProgressWheelButton below.
        ButterKnife.bind(this, view);

        mResources = inflater.getContext().getResources();

        mHandler = new Handler();

        exit_animation = AnimationUtils.loadAnimation(ApplicationController.getAppContext(), R.anim.progress_wheel_exit_screen);
        enter_animation = AnimationUtils.loadAnimation(ApplicationController.getAppContext(), R.anim.progress_wheel_enter_screen);

        mFilesTab.setClickable(false);

        // View outlines exist from API 21. The oval is sized from progress_wheel_size, so a size
        // of d pixels gives an oval from (0,0) to (d,d) that matches the round button for shadow
        // drawing.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    int diameter = mResources.getDimensionPixelSize(R.dimen.progress_wheel_size);
                    outline.setOval(0, 0, diameter, diameter);
                }
            };
            mProgressWheelButton.setOutlineProvider(viewOutlineProvider);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending runnable and message, so scan polls, the delete
        // counter and finishDeleting retries cannot run against views that unbind is about to null
        // out.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        ButterKnife.unbind(this);
    }


    /**
     * Requests the permission only when it is not already granted. Both branches issue the same
     * request with PERMISSION_REQUEST_REQUEST, and the fragment's requestPermissions routes the
     * answer to onRequestPermissionsResult below.
     */
    private void checkAndRequestPermission(Activity activity, String permission) {

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {

                requestPermissions(
                        new String[]{permission},
                        PERMISSION_REQUEST_REQUEST);
            } else {

                requestPermissions(
                        new String[]{permission},
                        PERMISSION_REQUEST_REQUEST);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST_REQUEST: {

                // An empty grantResults, as when the request is interrupted, counts as a denial.
                // Setting an already checked box to true changes nothing, so no listener fires in
                // that case.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mDeleteEmptyFilesCheckbox.setChecked(true);
                } else {
                    // On denial a snackbar offers to open the app details settings page, and the
                    // box is unchecked. That change fires onCheckedFilesChanged, which does
                    // nothing for an unchecked box, and then checkDeletePossibility.
                    Snackbar.make(mDeleteEmptyFilesCheckbox, getString(R.string.get_storage_permission), Snackbar.LENGTH_LONG)
                            .setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:com.garbevan.ur.booster"));
                                    startActivity(intent);
                                }
                            }).show();
                    mDeleteEmptyFilesCheckbox.setChecked(false);

                }
                return;
            }
        }
    }


    @OnClick({R.id.delete_list_application_layout, R.id.delete_list_empty_files_layout, R.id.delete_list_all_layout})
    protected void toogle(View view) {

        // Each row click flips its checkbox, which fires that checkbox's checked-change handlers
        // just as a direct tap would; any other id is ignored.
        switch (view.getId()) {
            case R.id.delete_list_application_layout:
                mDeleteApplicationCacheCheckbox.toggle();
                break;
            case R.id.delete_list_empty_files_layout:
                mDeleteEmptyFilesCheckbox.toggle();
                break;
            case R.id.delete_list_all_layout:
                mCheckAll.toggle();
                break;
        }

    }


    @OnCheckedChanged(R.id.delete_list_all)
    public void onCheckedAllChanged(boolean checked) {
        // Sets both item boxes to the "all" state, and each box fires its own handlers when its
        // value changes. The link runs one way only: ticking both items by hand does not check
        // "all".
        mDeleteApplicationCacheCheckbox.setChecked(checked);
        mDeleteEmptyFilesCheckbox.setChecked(checked);
    }


    @OnCheckedChanged(R.id.delete_list_empty_files)
    public void onCheckedFilesChanged(boolean checked) {
        // Reads the checkbox rather than the parameter; the two agree when this is called from the
        // checkbox's listener. Only on API 23 and above does checking the box ask for
        // WRITE_EXTERNAL_STORAGE at runtime.
        if (mDeleteEmptyFilesCheckbox.isChecked() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // mProgressWheelLoadingBar is non-null only between bind and unbind, so a visibility hint
        // before the view exists or after it is destroyed requests nothing. While the scanning
        // view shows, a folder scan is requested; otherwise a files scan. Neither callback sets
        // resultFetched, so a running startRescan poll does not react to these results.
        if (mProgressWheelLoadingBar != null && isVisibleToUser) {
            if (mScanningViewGroup.getVisibility() == View.VISIBLE) {
                BoosterRequests.requestFolderScan(ApplicationController.getAppContext(), new FilesResultCallback() {
                    @Override
                    public void onFilesResult(final FilesResult result) {
                        updateUI(result);
                    }
                });
            } else {
                BoosterRequests.requestFilesScan(ApplicationController.getAppContext(), new FilesResultCallback() {
                    @Override
                    public void onFilesResult(final FilesResult result) {
                        updateUI(result);
                    }
                });
            }

        }
    }


    @OnCheckedChanged({R.id.delete_list_application_cache, R.id.delete_list_empty_files})
    protected void checkDeletePossibility() {
        boolean possible = false;
        // The button is enabled only when a checked row shows a size other than "0 bytes";
        // otherwise it is disabled and drawn at half opacity. Example: cache checked and showing
        // "0 bytes", with empty files unchecked, leaves it disabled.
        if (mDeleteApplicationCacheCheckbox.isChecked() || mDeleteEmptyFilesCheckbox.isChecked()) {

            if (isSelectedPositive()) {
                possible = true;
            }

        }

        mDeleteButton.setEnabled(possible);
        if (possible) {
            mDeleteButton.setAlpha(1);
        } else {
            mDeleteButton.setAlpha(.5f);
        }
    }

    /**
     * Compares the displayed size text, not a numeric size, so it depends on updateUI having
     * written the sizes first. The empty-files row is consulted only when the cache row did not
     * already qualify.
     */
    private boolean isSelectedPositive() {
        boolean possible = false;

        if (mDeleteApplicationCacheCheckbox.isChecked()) {
            if (!TextUtils.equals(mDeleteApplicationCacheSize.getText(), "0 bytes")) {
                possible = true;
            }
        }


        if (!possible) {
            if (mDeleteEmptyFilesCheckbox.isChecked()) {
                if (!TextUtils.equals(mDeleteEmptyFilesSize.getText(), "0 bytes")) {
                    possible = true;
                }

            }
        }
        return possible;
    }


    private void updateUI(FilesResult result) {
        // The result can arrive after the fragment is detached or its view is destroyed. In that
        // case nothing is updated.
        if (isAdded() && getView() != null) {
            // The used share of the storage; 100 when nothing is measured. Example: 90 used
            // and 30 free give 75.
            long percentageFull = 100;
            if (result.getUsedSpace() + result.getFreeSpace() != 0)
                percentageFull = (100 * result.getUsedSpace()) / (result.getUsedSpace() + result.getFreeSpace());

            // The ratio uses long arithmetic, so the division truncates: 2 used and 1 free give
            // 200 / 3 = 66.
            mFilesTabProgress.setProgress((int) percentageFull);
            mFilesTabCapacity.setText(result.getFreeSpaceText() + " " + mResources.getString(R.string.available));
            mFilesTabUsage.setText(result.getUsedSpaceText() + " " + mResources.getString(R.string.used));
            mDeleteApplicationCacheSize.setText(result.getCacheSizeText());

            // The cache box is checked only when there is cache to delete. A change here fires
            // checkDeletePossibility, which reads the size text set just above.
            mDeleteApplicationCacheCheckbox.setChecked(result.getCacheSize() > 0);

            mDeleteEmptyFilesSize.setText(result.getEmptyFilesSizeText());

            // Below API 23 the empty-files box follows the result. From API 23 on it keeps its
            // current state, since checking it there would start a permission request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                mDeleteEmptyFilesCheckbox.setChecked(result.getEmptyFilesSize() > 0);

            // "All" is checked only when both boxes are. If mCheckAll changes here, it fires
            // onCheckedAllChanged, which then sets both boxes to that same value.
            mCheckAll.setChecked(mDeleteEmptyFilesCheckbox.isChecked() && mDeleteApplicationCacheCheckbox.isChecked());


            String assess = mResources.getString(R.string.file_assess_info, result.getTotalSizeText());
            // A null total replaces the formatted text with the unknown-assessment string.
            if (result.getTotalSizeText() == null)
                assess = mResources.getString(R.string.file_assess_unknown);
            mDeleteTitle.setText(assess);
        }

    }


    @OnClick({R.id.rescan_button, R.id.progress_wheel_button})
    protected void startRescan() {


        // Hides the results, shows the pulsing scanning view, requests a files scan and then polls
        // for the result.
        final Runnable requestFilesScan = new Runnable() {
            @Override
            public void run() {

                mProgressWheelSummary.setVisibility(View.INVISIBLE);
                mProgressWheelButton.setClickable(false);
                mFilesTabProgress.setIndeterminate(true);

                mDeleteActions.setVisibility(View.INVISIBLE);
                mDeleteList.setVisibility(View.INVISIBLE);
                mPercentage.setVisibility(View.INVISIBLE);
                mTitle.setText(mResources.getString(R.string.scanning));

                // The enter animation plays only when the scanning view was hidden, so a rescan
                // while it is already visible does not replay it.
                if (mScanningViewGroup.getVisibility() == View.INVISIBLE)
                    mScanningViewGroup.startAnimation(enter_animation);

                mScanningViewGroup.setVisibility(View.VISIBLE);

                mProgressWheelLoadingBar.pulsate();


                // resultFetched is cleared before the request so the poll waits for this scan's
                // callback. The flag is static, so a callback from another instance or from a
                // delete also satisfies it.
                resultFetched = false;
                // If "all" was checked, unchecking it fires onCheckedAllChanged(false), which
                // clears both item boxes.
                mCheckAll.setChecked(false);


                BoosterRequests.requestFilesScan(ApplicationController.getAppContext(), new FilesResultCallback() {

                    @Override
                    public void onFilesResult(final FilesResult result) {
                        resultFetched = true;
                        updateUI(result);
                    }
                });

                // Poll until the scan result has arrived, then hide the scanning view
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first check runs 2000 ms after the request, then one every 500 ms.
                        // Example: a result at 3.2 s fails the checks at 2.0, 2.5 and 3.0 s and
                        // passes at 3.5 s. With no result the poll goes on until onDestroyView
                        // removes it.
                        if (resultFetched) {

                            // The new listener replaces any earlier one on the shared
                            // exit_animation. When the exit ends, it shows the results and stops
                            // the pulsing.
                            exit_animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    mPercentage.setVisibility(View.VISIBLE);
                                    mDeleteList.setVisibility(View.VISIBLE);



                                    mProgressWheelLoadingBar.stopPulsating();


                                    mScanningViewGroup.setVisibility(View.INVISIBLE);
                                    mDeleteActions.setVisibility(View.VISIBLE);
                                    mFilesTabProgress.setIndeterminate(false);


                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            mScanningViewGroup.startAnimation(exit_animation);
                        } else {
                            mHandler.postDelayed(this, 500);
                        }
                    }
                }, 2000);
            }
        };


        // Runs the scan setup 100 ms later on mHandler rather than inside the click.
        mHandler.postDelayed(requestFilesScan, 100);


    }

    @OnClick(R.id.delete_button)
    protected void startDeleting() {


        // Both flags are reset before the delay, so the counter below starts with no pending
        // timeout and waits for this request's result.
        timeOutSetUp = false;
        resultFetched = false;


        final Runnable requestFilesDelete = new Runnable() {

            @Override
            public void run() {

                mProgressWheelButton.setClickable(false);
                mProgress = 0;
                mTitle.setText(mResources.getString(R.string.deleting));
                mScanningViewGroup.setVisibility(View.VISIBLE);
                mProgressWheelLoadingBar.rotateClockwise();
                mFilesTabTitle.setVisibility(View.INVISIBLE);
                mFilesTabCapacity.setVisibility(View.INVISIBLE);
                mFilesTabProgress.setIndeterminate(true);
                mFilesTabUsage.setText(mResources.getString(R.string.deleting_files));

                mDeleteList.setVisibility(View.INVISIBLE);
                mDeleteActions.setVisibility(View.INVISIBLE);


                // The options reflect the checkboxes at the time the runnable runs, 100 ms after
                // the click.
                FileInputOptions options = new FileInputOptions(mDeleteApplicationCacheCheckbox.isChecked(), mDeleteEmptyFilesCheckbox.isChecked());

                BoosterRequests.requestFilesDelete(ApplicationController.getAppContext(), options, new FilesResultListener() {
                    @Override
                    public void onFilesResult(final FilesResult result) {
                        // Marks the result, updates the views and hands over to finishDeleting,
                        // which waits until the counter reaches 100.
                        resultFetched = true;
                        updateUI(result);
                        finishDeleting(result);

                    }
                });


                // Count the percentage up to 100; if no result has arrived by then, wait for the timeout and rescan
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts one step per handler pass until mProgress reaches 100, even if
                        // the result came early. At 100 it schedules one more run after timeOut.
                        // If the result has arrived by then, the condition fails and nothing
                        // happens; otherwise timeOutSetUp is already set, so that run starts a
                        // rescan and shows the limitation toast.
                        if (!resultFetched || mProgress < 100) {
                            if (!timeOutSetUp) {
                                mProgress++;
                                mPercentage.setText(mProgress + "%");
                                if (mProgress < 100) {
                                    mHandler.post(this);
                                } else {
                                    timeOutSetUp = true;
                                    mHandler.postDelayed(this, timeOut);
                                }
                            } else {
                                startRescan();
                                Toast.makeText(ApplicationController.getAppContext(), mResources.getString(R.string.cache_optimized_with_limitation), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }


        };
        mHandler.postDelayed(requestFilesDelete, 100);
    }


    /**
     * Waits until the progress count reaches 100, checking every 100 ms, then restores the result
     * views and shows a toast. Once the fragment has no activity or view, it stops retrying.
     */
    private void finishDeleting(final FilesResult result) {
        if (getActivity() != null && getView() != null) {

            // The runnable in startDeleting advances the counter separately. A result that arrives
            // at, for example, 40% is retried every 100 ms until that counter reaches 100.
            if (mProgress == 100) {
                mDeleteTitle.setText(mResources.getString(R.string.last_optimization) + ": " + mResources.getString(R.string.moments_ago));

                mDeleteList.setVisibility(View.VISIBLE);
                mDeleteActions.setVisibility(View.VISIBLE);

                mFilesTabTitle.setVisibility(View.VISIBLE);
                mFilesTabCapacity.setVisibility(View.VISIBLE);
                mFilesTabProgress.setIndeterminate(false);
                mScanningViewGroup.setVisibility(View.INVISIBLE);
                // Stops the rotation that rotateClockwise began in startDeleting.
                mProgressWheelLoadingBar.stopRotating();


                // A positive size freed puts the formatted memory_cleaned message into its text.
                // Otherwise the text is emptied, which leads to the limitation toast below.
                if (result.getSizeFreed() > 0) {
                    result.setSizeFreedText(String.format(mResources.getString(R.string.memory_cleaned), result.getSizeFreedText()));
                } else {
                    result.setSizeFreedText("");
                }

                String text = result.getSizeFreedText();
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(ApplicationController.getAppContext(), text, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ApplicationController.getAppContext(), mResources.getString(R.string.cache_optimized_with_limitation), Toast.LENGTH_LONG).show();
                }


            } else {

                // Each retry reuses the same captured result.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishDeleting(result);
                    }
                }, 100);
            }
        }

    }


}
