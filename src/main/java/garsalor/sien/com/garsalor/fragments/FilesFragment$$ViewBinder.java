/*
 * Binds the views of a FilesFragment layout to the fragment's fields, attaches its click and
 * checked-change handlers, and clears those fields again on unbind. bind looks up each id in the
 * source with Finder.findRequiredView, casts the view with castView where the field's type is
 * narrower than View, and stores it on the target. Each listener captures the final target and
 * forwards the event to one of its methods. Checkbox events can cascade: the "all" box sets the
 * two item boxes, and their own listeners then recompute whether the delete button is enabled.
 */
package garsalor.sien.com.garsalor.fragments;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import garsalor.sien.com.garsalor.R;

/**
 * T is bounded by FilesFragment, so any FilesFragment subtype can use this binder; every field and
 * handler it touches is declared on FilesFragment.
 */
public class FilesFragment$$ViewBinder<T extends garsalor.sien.com.garsalor.fragments.FilesFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup reuses the local view. The description string names the field or method that needs
   * the id, so an error for a missing id says what required it. Views that carry only a listener
   * and no field are handled last.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scanning, "field 'mScanningViewGroup'");
    target.mScanningViewGroup = finder.castView(view, R.id.scanning, "field 'mScanningViewGroup'");
    view = finder.findRequiredView(source, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    target.mProgressWheelLoadingBar = finder.castView(view, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    // progress_wheel_button and progress_wheel_summary are stored without castView because their
    // fields are declared as plain View.
    view = finder.findRequiredView(source, R.id.progress_wheel_button, "field 'mProgressWheelButton' and method 'startRescan'");
    target.mProgressWheelButton = view;
    // Clicks pass through ButterKnife's debouncing listener, which ignores repeat clicks in quick
    // succession before it forwards to startRescan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startRescan();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_wheel_summary, "field 'mProgressWheelSummary'");
    target.mProgressWheelSummary = view;
    view = finder.findRequiredView(source, R.id.delete_list, "field 'mDeleteList'");
    target.mDeleteList = finder.castView(view, R.id.delete_list, "field 'mDeleteList'");
    view = finder.findRequiredView(source, R.id.delete_list_title, "field 'mDeleteTitle'");
    target.mDeleteTitle = finder.castView(view, R.id.delete_list_title, "field 'mDeleteTitle'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.percentage, "field 'mPercentage'");
    target.mPercentage = finder.castView(view, R.id.percentage, "field 'mPercentage'");
    view = finder.findRequiredView(source, R.id.delete_list_application_cache_size, "field 'mDeleteApplicationCacheSize'");
    target.mDeleteApplicationCacheSize = finder.castView(view, R.id.delete_list_application_cache_size, "field 'mDeleteApplicationCacheSize'");
    view = finder.findRequiredView(source, R.id.delete_list_empty_files_size, "field 'mDeleteEmptyFilesSize'");
    target.mDeleteEmptyFilesSize = finder.castView(view, R.id.delete_list_empty_files_size, "field 'mDeleteEmptyFilesSize'");
    view = finder.findRequiredView(source, R.id.delete_actions, "field 'mDeleteActions'");
    target.mDeleteActions = finder.castView(view, R.id.delete_actions, "field 'mDeleteActions'");
    // Checking or unchecking the "all" box passes the new state to onCheckedAllChanged, which sets
    // both item boxes; each of those changes then fires the item boxes' own listeners registered
    // below.
    view = finder.findRequiredView(source, R.id.delete_list_all, "field 'mCheckAll' and method 'onCheckedAllChanged'");
    target.mCheckAll = finder.castView(view, R.id.delete_list_all, "field 'mCheckAll'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedAllChanged(checked);
        }
      });
    view = finder.findRequiredView(source, R.id.delete_list_application_cache, "field 'mDeleteApplicationCacheCheckbox' and method 'checkDeletePossibility'");
    target.mDeleteApplicationCacheCheckbox = finder.castView(view, R.id.delete_list_application_cache, "field 'mDeleteApplicationCacheCheckbox'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.checkDeletePossibility();
        }
      });
    // One listener serves two handlers, called in this order: onCheckedFilesChanged may start a
    // permission request, then checkDeletePossibility recomputes whether the delete button is
    // enabled.
    view = finder.findRequiredView(source, R.id.delete_list_empty_files, "field 'mDeleteEmptyFilesCheckbox', method 'onCheckedFilesChanged', and method 'checkDeletePossibility'");
    target.mDeleteEmptyFilesCheckbox = finder.castView(view, R.id.delete_list_empty_files, "field 'mDeleteEmptyFilesCheckbox'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
          target.onCheckedFilesChanged(checked);
          target.checkDeletePossibility();
        }
      });
    view = finder.findRequiredView(source, R.id.delete_button, "field 'mDeleteButton' and method 'startDeleting'");
    target.mDeleteButton = finder.castView(view, R.id.delete_button, "field 'mDeleteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startDeleting();
      }
    });
    view = finder.findRequiredView(source, R.id.files_tab, "field 'mFilesTab'");
    target.mFilesTab = view;
    view = finder.findRequiredView(source, R.id.files_tab_title, "field 'mFilesTabTitle'");
    target.mFilesTabTitle = finder.castView(view, R.id.files_tab_title, "field 'mFilesTabTitle'");
    view = finder.findRequiredView(source, R.id.files_tab_usage, "field 'mFilesTabUsage'");
    target.mFilesTabUsage = finder.castView(view, R.id.files_tab_usage, "field 'mFilesTabUsage'");
    view = finder.findRequiredView(source, R.id.files_tab_capacity, "field 'mFilesTabCapacity'");
    target.mFilesTabCapacity = finder.castView(view, R.id.files_tab_capacity, "field 'mFilesTabCapacity'");
    view = finder.findRequiredView(source, R.id.files_tab_progress, "field 'mFilesTabProgress'");
    target.mFilesTabProgress = finder.castView(view, R.id.files_tab_progress, "field 'mFilesTabProgress'");
    // The three row layouts have no field and get only a click listener. toogle tells them apart
    // by the clicked view's id, so all three rows share one handler.
    view = finder.findRequiredView(source, R.id.delete_list_empty_files_layout, "method 'toogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toogle(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.delete_list_application_layout, "method 'toogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toogle(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.delete_list_all_layout, "method 'toogle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toogle(clickedView);
      }
    });
    // rescan_button has no field and shares startRescan with progress_wheel_button above.
    view = finder.findRequiredView(source, R.id.rescan_button, "method 'startRescan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startRescan();
      }
    });
  }

  /**
   * Only fields are cleared; the listeners stay attached to the views, and listener-only views
   * such as the row layouts and rescan_button have nothing to clear. After this every bound field
   * is null, which FilesFragment.setUserVisibleHint detects through mProgressWheelLoadingBar.
   */
  @Override public void unbind(T target) {
    target.mScanningViewGroup = null;
    target.mProgressWheelLoadingBar = null;
    target.mProgressWheelButton = null;
    target.mProgressWheelSummary = null;
    target.mDeleteList = null;
    target.mDeleteTitle = null;
    target.mTitle = null;
    target.mPercentage = null;
    target.mDeleteApplicationCacheSize = null;
    target.mDeleteEmptyFilesSize = null;
    target.mDeleteActions = null;
    target.mCheckAll = null;
    target.mDeleteApplicationCacheCheckbox = null;
    target.mDeleteEmptyFilesCheckbox = null;
    target.mDeleteButton = null;
    target.mFilesTab = null;
    target.mFilesTabTitle = null;
    target.mFilesTabUsage = null;
    target.mFilesTabCapacity = null;
    target.mFilesTabProgress = null;
  }
}
