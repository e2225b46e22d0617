/*
 * Connects the fragment to its inflated layout. bind looks up each required view by id in the
 * source view, casts it to the field's type and stores it on the target fragment. It also wires
 * the button's click to startBoosting through a debouncing listener. unbind clears the same eight
 * fields to null, so the fragment must null-check them once its view is gone.
 */
package garsalor.sien.com.garsalor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.views.ProgressWheel;

/**
 * Binds the views and the click listener of the OverviewFragment
 */
public class OverviewFragment$$ViewBinder<T extends OverviewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field (and the method, for the button), which
   * ButterKnife uses in its error if the id is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    target.mProgressWheelLoadingBar = (ProgressWheel) finder.castView(view, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    // The button is kept as a plain View, so it needs no cast; the same lookup serves both the
    // field and the click binding.
    view = finder.findRequiredView(source, R.id.progress_wheel_button, "field 'mProgressWheelButton' and method 'startBoosting'");
    target.mProgressWheelButton = view;
    // DebouncingOnClickListener swallows rapid repeat taps, so startBoosting runs at most once per
    // burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startBoosting();
      }
    });
    view = finder.findRequiredView(source, R.id.rocket_image, "field 'mProgressWheelRocketImage'");
    target.mProgressWheelRocketImage = (ImageView) finder.castView(view, R.id.rocket_image, "field 'mProgressWheelRocketImage'");
    view = finder.findRequiredView(source, R.id.checked_image, "field 'mProgressWheelCheckedImage'");
    target.mProgressWheelCheckedImage = (ImageView) finder.castView(view, R.id.checked_image, "field 'mProgressWheelCheckedImage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mProgressWheelTitle'");
    target.mProgressWheelTitle = (TextView) finder.castView(view, R.id.title, "field 'mProgressWheelTitle'");
    view = finder.findRequiredView(source, R.id.percentage, "field 'mProgressWheelPercentage'");
    target.mProgressWheelPercentage = (TextView) finder.castView(view, R.id.percentage, "field 'mProgressWheelPercentage'");
    view = finder.findRequiredView(source, R.id.results_summary, "field 'mResultsSummary'");
    target.mResultsSummary = (TextView) finder.castView(view, R.id.results_summary, "field 'mResultsSummary'");
    view = finder.findRequiredView(source, R.id.progress_wheel_summary, "field 'mProgressWheelSummary'");
    target.mProgressWheelSummary = (TextView) finder.castView(view, R.id.progress_wheel_summary, "field 'mProgressWheelSummary'");
  }

  /**
   * After this call every bound field is null, which is why OverviewFragment checks for null in
   * setUserVisibleHint and in the scan callback.
   */
  @Override public void unbind(T target) {
    target.mProgressWheelLoadingBar = null;
    target.mProgressWheelButton = null;
    target.mProgressWheelRocketImage = null;
    target.mProgressWheelCheckedImage = null;
    target.mProgressWheelTitle = null;
    target.mProgressWheelPercentage = null;
    target.mResultsSummary = null;
    target.mProgressWheelSummary = null;
  }
}
