/*
 * Runs a screen that scans whether the device needs a boost and then runs it, moving the progress
 * wheel through scanning, needs-boosting, optimizing and optimized states. After inflation, a
 * delayed runnable hooks the wheel's pulse listener to checkIfShouldBoost, which either requests a
 * scan and shows the boost state or shows the optimized state. A click on the button, made
 * clickable only by the boost state, stores the boost time, sends a run request and starts a
 * self-reposting percentage counter. finishOptimizing polls every 100 ms until that counter
 * reaches 100, then shows the freed cache and memory text. The time stored under
 * LAST_BOOST_TIME_KEY drives both the scan cooldown and the "time ago" summary, and all pending
 * handler work is dropped when the view is destroyed.
 */
package garsalor.sien.com.garsalor.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevan.urbooster.BoosterRequests;
import com.garbevan.urbooster.callbacks.BoostResultCallback;
import com.garbevan.urbooster.callbacks.BoostResultListener;
import com.garbevan.urbooster.models.BoostResult;

import java.util.concurrent.TimeUnit;

import garsalor.sien.com.garsalor.ApplicationController;
import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.tools.BoostNotifier;
import garsalor.sien.com.garsalor.views.ProgressWheel;

/**
 * Fragment holding the results of the last scanning/optimization
 */
@SuppressWarnings("ConstantConditions")
public class OverviewFragment extends BaseFragment {

    /**
     * holds the result of the last optimization
     */
    private String lastOptimizationResult;
    /**
     * progress wheel loading bar
     */
    @Bind(R.id.progress_wheel_loading_bar)
    protected ProgressWheel mProgressWheelLoadingBar;
    /**
     * progress wheel button
     */
    @Bind(R.id.progress_wheel_button)
    protected View mProgressWheelButton;
    /**
     * rocket image displayed on the button
     */
    @Bind(R.id.rocket_image)
    protected ImageView mProgressWheelRocketImage;
    /**
     * checked image displayed on the button when optimized
     */
    @Bind(R.id.checked_image)
    protected ImageView mProgressWheelCheckedImage;
    /**
     * title of the loading bar
     */
    @Bind(R.id.title)
    protected TextView mProgressWheelTitle;
    /**
     * percentage of the loading bar
     */
    @Bind(R.id.percentage)
    protected TextView mProgressWheelPercentage;
    /**
     * results summary
     */
    @Bind(R.id.results_summary)
    protected TextView mResultsSummary;
    /**
     * progress wheel summary text
     */
    @Bind(R.id.progress_wheel_summary)
    protected TextView mProgressWheelSummary;
    /**
     * context of the inflater, used to load the strings
     */
    private Context mContext;
    /**
     * handler for the postDelayed and post runnables
     */
    private Handler mHandler;
    /**
     * percentage of the loading bar
     */
    private int mProgress = 0;
    /**
     * last boost time key
     */
    public static final String LAST_BOOST_TIME_KEY = "LAST_BOOST_TIME_KEY";
    /**
     * Default shared preferences of the application context; holds the last boost time in
     * milliseconds under LAST_BOOST_TIME_KEY, with 0 meaning no boost was ever recorded.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Scan threshold compared with strict greater-than against BoostResult.getProcessesSize; it
     * must be exceeded together with MIN_NO_PROCESSES_TO_CLEAN for the boost state to show.
     */
    private static final int MIN_MEMORY_TO_CLEAN = 200000000; //200 MB
    /**
     * Cooldown in minutes after the last boost during which no scan is requested and the optimized
     * state is shown instead.
     */
    private static final int TIME_PERIOD_FINAL = 10;
    /**
     * Seconds after the last boost after which setDeviceIsOptimized resets the summary to the
     * "optimization not needed" text.
     */
    private static final int TIME_PERIOD_DEBUG = 30;
    /**
     * Process count that BoostResult.getProcessCount must exceed (strictly) for the device to be
     * judged as needing a boost.
     */
    private static final int MIN_NO_PROCESSES_TO_CLEAN = 20;


    /**
     * Order matters here: views must be bound before pulsate and the scanning animation use them,
     * and mContext, mHandler and mSharedPreferences must be set before
     * startInitialScanningAnimation schedules work that reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_overview, container, false);

        // Fills the @Bind fields through the generated ViewBinder; before this call they are all
        // null.
        ButterKnife.bind(OverviewFragment.this, rootView);

        // Kept for string lookups in callbacks that may run after scheduling; getLastOptimization
        // and the state setters read it.
        mContext = inflater.getContext();
        // Created on the thread that runs onCreateView, so the posted runnables below run on that
        // same thread and may touch views.
        mHandler = new Handler();

        //stat the first pulsating animation
        mProgressWheelLoadingBar.pulsate();

        // make button circular in lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clips the button's outline to a circle whose diameter is the progress_wheel_size
            // dimension; the oval starts at (0,0), so it assumes the button is that size.
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void getOutline(View view, Outline outline) {
                    int diameter = getResources().getDimensionPixelSize(R.dimen.progress_wheel_size);
                    outline.setOval(0, 0, diameter, diameter);
                }
            };
            mProgressWheelButton.setOutlineProvider(viewOutlineProvider);
        }

        // Uses the application context, so the preferences are the same ones other components read
        // through ApplicationController.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationController.getAppContext());
        // Default summary text, shown by setDeviceIsOptimized until a boost produces a result.
        lastOptimizationResult = mContext.getString(R.string.optimization_not_needed);

        //start animation
        startInitialScanningAnimation();
        return rootView;
    }


    /**
     * The summary is refreshed on every resume, so the "time ago" text is current each time the
     * screen returns.
     */
    @Override
    public void onResume(){
        super.onResume();

        showLastOptimizationTime();
    }

    /**
     * updates the results summary text with the last optimization date string
     */
    private void showLastOptimizationTime() {

        String lastOptimizationTimeText = getLastOptimization();
        // Only the results summary changes; the wheel's summary text is set separately by the
        // state methods.
        mResultsSummary.setText(lastOptimizationTimeText);
    }

    /**
     * returns the date of the last optimization in a user friendly string
     *
     * @return user friendly string of the last optimization
     */
    private String getLastOptimization() {
        // Default 0 covers a missing key, which leads to the "never optimized" text.
        long lastOptimizationTime = mSharedPreferences.getLong(LAST_BOOST_TIME_KEY, 0);
        if (lastOptimizationTime > 0) {
            long ms = System.currentTimeMillis() - lastOptimizationTime;
            // Thresholds are checked from coarse to fine. For example, 3 hours 10 minutes gives
            // toHours 3 and the hours format with 3; 90 minutes gives toHours 1, which fails the
            // first test and passes the second ("about an hour ago"); 5 minutes gives the minutes
            // format with 5; 1 minute 30 seconds gives toMinutes 1 and falls through to "moments
            // ago".
            if (TimeUnit.MILLISECONDS.toHours(ms) > 1) {
                return String.format(mContext.getString(R.string.x_hours_ago), TimeUnit.MILLISECONDS.toHours(ms));
            } else if (TimeUnit.MILLISECONDS.toHours(ms) > 0) {
                return mContext.getString(R.string.about_an_hour_ago);
            } else if (TimeUnit.MILLISECONDS.toMinutes(ms) > 1) {
                return String.format(mContext.getString(R.string.x_minutes_ago), TimeUnit
                        .MILLISECONDS.toMinutes(ms));
            } else {
                return mContext.getString(R.string.moments_ago);
            }
        } else {
            return getString(R.string.never_optimized);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (mHandler != null) {
            // A null token removes every pending runnable on this handler: the 3 s delayed hook,
            // the percentage counter and the finishOptimizing retries. Without this they could run
            // after unbind and touch null fields.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Runs after the handler is cleared, so no queued runnable sees the fields it sets to
        // null.
        ButterKnife.unbind(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView or after onDestroyView, when the bound field is
        // null.
        if (mProgressWheelLoadingBar != null) {
            // Pulsing resumes only when the page is visible and the wheel is shown; in any other
            // case it is stopped so a hidden page does not keep animating.
            if (isVisibleToUser && mProgressWheelLoadingBar.getVisibility() == View.VISIBLE) {
                mProgressWheelLoadingBar.pulsate();
            } else {
                mProgressWheelLoadingBar.stopPulsating();
            }
        }
    }


    /**
     * starts the initial scanning animation and, after a short delay, checks on every full pulse
     * whether the device requires boosting
     */
    private void startInitialScanningAnimation() {
        //UI
        mProgressWheelTitle.setText(getString(R.string.scanning));
        // Zero radius removes the shadow that the boost and optimized states add with radius 1.
        mProgressWheelTitle.setShadowLayer(0, 0, 0, ContextCompat.getColor(ApplicationController.getAppContext(),
                R.color.colorAccent));
        // Keeps the button inert while scanning; only setDeviceNeedsBoosting makes it clickable
        // again.
        mProgressWheelButton.setClickable(false);
        //animate the boost button
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 3000 ms delay; the listener is
                // then not installed.
                if (isAdded()) {
                    // From here on, checkIfShouldBoost runs on every full pulse of the wheel, so
                    // the check repeats for as long as the wheel pulses.
                    mProgressWheelLoadingBar.setOnPulseListener(new ProgressWheel.PulseListener() {
                        @Override
                        public void onFullPulse() {
                            checkIfShouldBoost();
                        }
                    });
                }
            }
        }, 3000);
    }

    /**
     * checks if the device needs boosting: if enough time has passed since the last boost,
     * a boost scan is requested and the found memory size and process count are compared
     * against the minimum values
     */
    private void checkIfShouldBoost() {

        // Pulses during a running boost, while the wheel rotates, are ignored so the scan cannot
        // overwrite the optimizing state.
        if (isAdded() && !mProgressWheelLoadingBar.isRotating()) {

            // The cooldown ends 10 minutes after the stored boost time. With a boost stored at T,
            // a pulse at T+9 min gives false and shows the optimized state; at T+11 min a scan is
            // requested. With no stored time (0) this is always true.
            boolean timeElapsedEnough = System.currentTimeMillis() > mSharedPreferences.getLong
                    (LAST_BOOST_TIME_KEY, 0) + TimeUnit.MINUTES.toMillis(TIME_PERIOD_FINAL);

            if (timeElapsedEnough) {
                //not checking if already boosting
                if (!TextUtils.equals(mProgressWheelTitle.getText(), ApplicationController
                        .getAppContext().getString(R.string.boost))) {

                    // A scan is requested only while the title is not already the boost string, so
                    // repeated pulses in the boost state send no new scans.
                    BoosterRequests.requestBoostScan(ApplicationController.getAppContext(), new
                            BoostResultCallback() {

                                @Override
                                public void onBoostResult(BoostResult boostResult) {
                                    // Both values must exceed their minimums. For example,
                                    // 250000000 and 25 processes lead to the boost state;
                                    // 250000000 and 15 processes, or 150000000 and 25, lead to the
                                    // optimized state.
                                    long memoryToCleanSize = boostResult.getProcessesSize();
                                    int noOfProcessToCleanCount = boostResult.getProcessCount();

                                    if (memoryToCleanSize
                                            > MIN_MEMORY_TO_CLEAN && noOfProcessToCleanCount > MIN_NO_PROCESSES_TO_CLEAN) {

                                        // The callback can arrive after unbind, when the title is
                                        // null; the text check also avoids restarting the rocket
                                        // animation when the boost state is already shown.
                                        if (mProgressWheelTitle != null && !TextUtils.equals
                                                (mProgressWheelTitle.getText(), getString
                                                        (R.string.boost))) {
                                            setDeviceNeedsBoosting();
                                        }
                                    } else {
                                        setDeviceIsOptimized();
                                    }
                                }
                            });

                }
            } else {
                setDeviceIsOptimized();
            }
        }
    }

    /**
     * sets the view state to needs boosting
     */
    private void setDeviceNeedsBoosting() {
        // Guards against a scan result arriving after the fragment is detached, when getString and
        // the views would fail.
        if (isAdded()) {
            //title
            mProgressWheelTitle.setText(ApplicationController.getAppContext().getString(R.string.boost));
            mProgressWheelTitle.setShadowLayer(1, 0, 0, ContextCompat.getColor(ApplicationController.getAppContext(),
                    R.color.colorAccent));

            //summary
            mProgressWheelSummary.setVisibility(View.VISIBLE);
            mProgressWheelSummary.setText(mContext.getString(R.string.optimization_needed));
            //colors
            mProgressWheelSummary.setTextColor(ContextCompat.getColor(ApplicationController.getAppContext(),
                    R.color.red_500));
            // Red line and summary mark the needs-boosting state; both optimized paths set the
            // accent color back.
            mProgressWheelLoadingBar.setLineColor(ContextCompat.getColor(ApplicationController.getAppContext(),
                    R.color.red_500));

            //hide/show elements
            mProgressWheelPercentage.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the checked image keeps its place in the layout while
            // the rocket shows.
            mProgressWheelCheckedImage.setVisibility(View.INVISIBLE);

            //button logic
            mProgressWheelButton.setClickable(true);
            //animation
            Animation rocketReadyToBoostAnimation = AnimationUtils.loadAnimation(ApplicationController
                    .getAppContext(), R.anim.rocket_ready_to_boost);
            // The rocket may have been hidden (GONE) by the fly-away animation of an earlier
            // boost, so it is shown again before animating.
            mProgressWheelRocketImage.setVisibility(View.VISIBLE);
            mProgressWheelRocketImage.startAnimation(rocketReadyToBoostAnimation);
        }
    }

    /**
     * sets the device state to is optimized
     */
    private void setDeviceIsOptimized() {
        // getView() is also checked because this can run from a scan callback after the view is
        // destroyed but while the fragment is still added.
        if (isAdded() && getView() != null) {

            //texts
            mProgressWheelTitle.setText(getString(R.string.optimized));
            mProgressWheelTitle.setShadowLayer(1, 0, 0, ContextCompat.getColor(ApplicationController.getAppContext(),
                    R.color.colorAccent));

            //set back an empty optimization result text (expires after TIME_PERIOD_DEBUG seconds)
            if (System.currentTimeMillis() > mSharedPreferences.getLong
                    (LAST_BOOST_TIME_KEY, 0) + TimeUnit.SECONDS.toMillis
                    (TIME_PERIOD_DEBUG)) {
                lastOptimizationResult = mContext.getString(R.string.optimization_not_needed);
            }
                //summary
                mProgressWheelSummary.setVisibility(View.VISIBLE);
                mProgressWheelSummary.setText(lastOptimizationResult);

                //colors
                mProgressWheelLoadingBar.setLineColor(ContextCompat.getColor(ApplicationController.getAppContext(),
                        R.color.colorAccent));
                mProgressWheelSummary.setTextColor(ContextCompat.getColor(ApplicationController.getAppContext(),
                        R.color.colorPrimaryTransparency));

                //hide/show elements
                mProgressWheelRocketImage.setVisibility(View.INVISIBLE);
                // Mirrors the needs-boosting state: the rocket is hidden and the checked image is
                // shown in its place.
                mProgressWheelCheckedImage.setVisibility(View.VISIBLE);
                mProgressWheelPercentage.setVisibility(View.GONE);


                //button logic
                mProgressWheelButton.setClickable(false);
            }
        }


    /**
     * on click event for the progress wheel button, starts the rocket animation,
     * the progress percentage loading bar and requests the boost run
     */
    @OnClick(R.id.progress_wheel_button)
    protected void startBoosting()
    {
        //ignore clicks while already optimizing
        if (!mProgressWheelLoadingBar.isRotating())
        {
            //cancel the boost notification
            BoostNotifier.getInstance().cancelNotification(256);

            // The summary is hidden while optimizing and shown again by finishOptimizing.
            mProgressWheelSummary.setVisibility(View.INVISIBLE);
            //fly rocket
            Animation rocketStartBoostingAnimation = AnimationUtils.loadAnimation(ApplicationController
                    .getAppContext(), R.anim.rocket_start_boosting);
            // Only the end of the fly-away animation matters; it removes the rocket from the
            // layout until the boost state shows it again.
            rocketStartBoostingAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // GONE here, while the optimized states use INVISIBLE; setDeviceNeedsBoosting
                    // makes it visible again.
                    mProgressWheelRocketImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            mProgressWheelRocketImage.startAnimation(rocketStartBoostingAnimation);
            // apply writes in the background and exists from GINGERBREAD on; commit, used below
            // that, writes synchronously on this thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                // Storing the time at click starts the 10-minute scan cooldown and the 30-second
                // result window, and feeds the "time ago" summary.
                mSharedPreferences.edit().putLong(LAST_BOOST_TIME_KEY, System.currentTimeMillis()).apply();
            }
            else
            {
                mSharedPreferences.edit().putLong(LAST_BOOST_TIME_KEY, System.currentTimeMillis()).commit();
            }
            // Restarts the counter so finishOptimizing waits for a fresh count up to 100 rather
            // than returning at once on a value left from an earlier boost.
            mProgress = 0;
            // The title no longer matches the boost string, but checkIfShouldBoost still skips
            // scans because the wheel is rotating.
            mProgressWheelTitle.setText(getString(R.string.optimizing));
            mProgressWheelLoadingBar.setLineColor(ContextCompat.getColor(ApplicationController.getAppContext(), R.color.colorAccent));
            mProgressWheelTitle.setShadowLayer(0, 0, 0, ContextCompat.getColor(ApplicationController
                    .getAppContext(), R.color.colorAccent));
            // Blocks further clicks during the run, in addition to the isRotating check at the
            // top.
            mProgressWheelButton.setClickable(false);
            //percentage
            mProgressWheelLoadingBar.rotateClockwise();
            // The percentage text is shown while the counter below fills it, and hidden again by
            // finishOptimizing.
            mProgressWheelPercentage.setVisibility(View.VISIBLE);

            //run boost
            BoosterRequests.requestBoostRun(ApplicationController.getAppContext(), new
                    BoostResultListener() {
                        // The result is passed straight to finishOptimizing, which holds it back
                        // until the counter reaches 100, so the wheel always shows a full count
                        // first.
                        @Override
                        public void onBoostResult(BoostResult boostResult) {
                            finishOptimizing(boostResult);
                        }
                    });
            //increase percentage of the progress wheel up to 100
            mHandler.post(new Runnable()
            {
                // Posts itself again with no delay, so the count goes 1%, 2% ... 100% in one step
                // per pass of the message queue and stops after the hundredth run.
                // finishOptimizing checks mProgress == 100 to decide it may finish.
                public void run()
                {
                    mProgress++;
                    mProgressWheelPercentage.setText(mProgress + "%");
                    if (mProgress < 100)
                    {
                        mHandler.post(this);
                    }
                }
            });
        }
        }



    /**
     * finish optimization and displays the result of the optimization to the user,
     * retries every 100 ms until the progress wheel reached 100%
     *
     * @param boostResult result of the optimization
     */
    private void finishOptimizing(final BoostResult boostResult) {

        // Until the counter finishes, the method reposts itself below. For example, a result
        // arriving at 40% is retried every 100 ms until mProgress is 100.
        if (mProgress == 100) {
            // Stopping the rotation also lets checkIfShouldBoost run again on later pulses.
            mProgressWheelLoadingBar.stopRotating();
            String deletedFiles = "";
            // The result's cache text is replaced by the formatted sentence, or by an empty string
            // when nothing was freed, so the concatenation below only includes parts that freed
            // something.
            if (boostResult.getCacheFreed() > 0) {
                deletedFiles = String.format(mContext.getString(R.string.files_deleted),
                        boostResult.getCacheFreedText());
                boostResult.setCacheFreedText(deletedFiles);
                } else
                {
                boostResult.setCacheFreedText("");
            }
            // memory cleaned
            String memoryCleaned = "";
            // Same rule for memory: a formatted sentence when something was freed, otherwise
            // empty.
            if (boostResult.getMemoryFreed() > 0){
                memoryCleaned = String.format(mContext.getString(R.string.memory_cleaned),
                        boostResult.getMemoryFreedText());
                boostResult.setMemoryFreedText(memoryCleaned);
                 } else
                {
                boostResult.setMemoryFreedText("");
                }
            // A newline is added only when both parts are present, giving "cache line\nmemory
            // line"; with one part there is no stray line break.
            if (!TextUtils.isEmpty(boostResult.getCacheFreedText()) &&
                    !TextUtils.isEmpty(boostResult.getMemoryFreedText())) {
                boostResult.setCacheFreedText(boostResult.getCacheFreedText() + "\n");
            }

            // Empty only when neither cache nor memory was freed, which falls back to
            // "optimization not needed".
            String optimizationResult = boostResult.getCacheFreedText() + boostResult.getMemoryFreedText();
            if (!TextUtils.isEmpty(optimizationResult)) {
                // Kept in the field so setDeviceIsOptimized shows it again for 30 seconds after
                // the boost.
                lastOptimizationResult = optimizationResult; //store the result

            } else {
                lastOptimizationResult = mContext.getString(R.string.optimization_not_needed);// store the result
            }
            //summary
            mProgressWheelTitle.setText(getString(R.string.optimized));
            // Same radius-1 accent shadow and colors as setDeviceIsOptimized, so both paths end in
            // the same optimized look.
            mProgressWheelTitle.setShadowLayer(1, 0, 0, ContextCompat.getColor
                    (ApplicationController.getAppContext(), R.color.colorAccent));
            mProgressWheelSummary.setVisibility(View.VISIBLE);
            mProgressWheelSummary.setText(lastOptimizationResult);
            //colors
            mProgressWheelLoadingBar.setLineColor(ContextCompat.getColor(ApplicationController
                    .getAppContext(), R.color.colorAccent));
            mProgressWheelSummary.setTextColor(ContextCompat.getColor(ApplicationController.getAppContext(),
                    R.color.colorPrimaryTransparency));
            //hide/show view
            mProgressWheelRocketImage.setVisibility(View.INVISIBLE);
            mProgressWheelCheckedImage.setVisibility(View.VISIBLE);
            // The button stays unclickable after this until a later scan shows the boost state
            // again.
            mProgressWheelPercentage.setVisibility(View.GONE);

            //button logic
            mProgressWheelButton.setClickable(false);

            //display the optimization summary from the prefs
            showLastOptimizationTime();
        } else {
            // Retries on mHandler, so the pending retries are dropped in onDestroyView and never
            // run against unbound views.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    finishOptimizing(boostResult);
                }
            }, 100);
        }
    }
}
