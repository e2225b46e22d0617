/*
 * Connects the memory fragment to its layout through ButterKnife. bind looks up each view by id in
 * the inflated source and stores it on the target, casting it when the field type is narrower than
 * View. It also attaches click and checked-change listeners that forward to the fragment's
 * handlers. unbind sets the same fields back to null so that the fragment no longer holds its
 * views once they are torn down. bind has to run after the layout is inflated and before any of
 * the fields are read.
 */
package garsalor.sien.com.garsalor.fragments;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import garsalor.sien.com.garsalor.R;

public class MemoryFragment$$ViewBinder<T extends MemoryFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws when its id is absent from the source, so a layout that lacks any
   * of these ids fails at bind time. Without that check, the failure would surface later as a null
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scanning, "field 'mScanningViewGroup'");
    target.mScanningViewGroup = finder.castView(view, R.id.scanning, "field 'mScanningViewGroup'");
    view = finder.findRequiredView(source, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    target.mProgressWheelLoadingBar = finder.castView(view, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    // The progress wheel button is kept as a plain View, so it needs no cast. The description
    // string names both the field and the handler so that a missing-id error points at both.
    view = finder.findRequiredView(source, R.id.progress_wheel_button, "field 'mProgressWheelButton' and method 'startRescan'");
    target.mProgressWheelButton = view;
    // DebouncingOnClickListener drops further clicks until the main loop has run once more. This
    // keeps a fast double tap from queueing two rescans.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.startRescan();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_wheel_summary, "field 'mProgressWheelSummary'");
    target.mProgressWheelSummary = view;
    view = finder.findRequiredView(source, R.id.title, "field 'mProgressWheelTitle'");
    target.mProgressWheelTitle = finder.castView(view, R.id.title, "field 'mProgressWheelTitle'");
    view = finder.findRequiredView(source, R.id.percentage, "field 'mProgressWheelPercentage'");
    target.mProgressWheelPercentage = finder.castView(view, R.id.percentage, "field 'mProgressWheelPercentage'");
    view = finder.findRequiredView(source, R.id.delete_list, "field 'mDeleteList'");
    target.mDeleteList = finder.castView(view, R.id.delete_list, "field 'mDeleteList'");
    // The checkbox listener fires for user taps and also for programmatic setChecked or toggle
    // calls. Those calls therefore also reach the fragment's setChecked and change every row's
    // check state.
    view = finder.findRequiredView(source, R.id.check_all, "field 'mCheckAll' and method 'setChecked'");
    target.mCheckAll = finder.castView(view, R.id.check_all, "field 'mCheckAll'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton button,
          boolean isChecked
        ) {
          target.setChecked(button, isChecked);
        }
      });
    view = finder.findRequiredView(source, R.id.delete_list_option, "field 'mDeleteOptionText'");
    target.mDeleteOptionText = finder.castView(view, R.id.delete_list_option, "field 'mDeleteOptionText'");
    // The rescan button and the progress wheel button share startRescan, so both start the same
    // scan sequence.
    view = finder.findRequiredView(source, R.id.rescan_button, "field 'mRescanButton' and method 'startRescan'");
    target.mRescanButton = finder.castView(view, R.id.rescan_button, "field 'mRescanButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.startRescan();
      }
    });
    // The clean button is stored with its narrower Button type because the fragment changes its
    // text, enabled state and alpha.
    view = finder.findRequiredView(source, R.id.delete_button, "field 'mCleanButton' and method 'startCleaning'");
    target.mCleanButton = finder.castView(view, R.id.delete_button, "field 'mCleanButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.startCleaning();
      }
    });
    view = finder.findRequiredView(source, R.id.memory_tab, "field 'mMemoryTab'");
    target.mMemoryTab = view;
    view = finder.findRequiredView(source, R.id.memory_tab_title, "field 'mMemoryTabTitle'");
    target.mMemoryTabTitle = finder.castView(view, R.id.memory_tab_title, "field 'mMemoryTabTitle'");
    view = finder.findRequiredView(source, R.id.memory_tab_usage, "field 'mMemoryTabUsage'");
    target.mMemoryTabUsage = finder.castView(view, R.id.memory_tab_usage, "field 'mMemoryTabUsage'");
    view = finder.findRequiredView(source, R.id.memory_tab_capacity, "field 'mMemoryTabCapacity'");
    target.mMemoryTabCapacity = finder.castView(view, R.id.memory_tab_capacity, "field 'mMemoryTabCapacity'");
    view = finder.findRequiredView(source, R.id.memory_tab_progress, "field 'mMemoryTabProgress'");
    target.mMemoryTabProgress = finder.castView(view, R.id.memory_tab_progress, "field 'mMemoryTabProgress'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.bottom_options, "field 'bottomOptions'");
    target.bottomOptions = view;
    // The check-all row has no field, only a listener. Its click toggles the checkbox, which in
    // turn fires the checked-change listener above.
    view = finder.findRequiredView(source, R.id.check_all_layout, "method 'toogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.toogle(clickedView);
      }
    });
  }

  /**
   * Only the fields bound above are cleared. The check-all row was never stored, so there is
   * nothing to clear for it.
   */
  @Override public void unbind(T target) {
    target.mScanningViewGroup = null;
    target.mProgressWheelLoadingBar = null;
    target.mProgressWheelButton = null;
    target.mProgressWheelSummary = null;
    target.mProgressWheelTitle = null;
    target.mProgressWheelPercentage = null;
    target.mDeleteList = null;
    target.mCheckAll = null;
    target.mDeleteOptionText = null;
    target.mRescanButton = null;
    target.mCleanButton = null;
    target.mMemoryTab = null;
    target.mMemoryTabTitle = null;
    target.mMemoryTabUsage = null;
    target.mMemoryTabCapacity = null;
    target.mMemoryTabProgress = null;
    target.mRecyclerView = null;
    target.bottomOptions = null;
  }
}
