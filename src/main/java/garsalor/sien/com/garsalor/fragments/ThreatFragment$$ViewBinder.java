/*
 * Wires ThreatFragment's views and click handlers from an inflated layout, for ButterKnife's bind
 * call to use. bind finds each view by id in source and casts it to the field's type where the
 * field is not a plain View. It stores each view on the target and attaches listeners that forward
 * to the fragment's methods. unbind clears the same fields. The quoted description strings name
 * the field and method that go in the error raised when a required view is absent from the layout.
 */
package garsalor.sien.com.garsalor.fragments;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import garsalor.sien.com.garsalor.R;

public class ThreatFragment$$ViewBinder<T extends ThreatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout missing any of these ids makes binding
   * fail instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scanning, "field 'mScanningViewGroup'");
    target.mScanningViewGroup = finder.castView(view, R.id.scanning, "field 'mScanningViewGroup'");
    view = finder.findRequiredView(source, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    target.mProgressWheelLoadingBar = finder.castView(view, R.id.progress_wheel_loading_bar, "field 'mProgressWheelLoadingBar'");
    // There is no castView here because the field is declared as a plain View. The same holds for
    // the summary and bottomOptions lookups.
    view = finder.findRequiredView(source, R.id.progress_wheel_button, "field 'mProgressWheelButton' and method 'startRescan'");
    target.mProgressWheelButton = view;
    // DebouncingOnClickListener drops repeated clicks that land in the same burst, so a quick
    // double tap starts one rescan rather than two.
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
    view = finder.findRequiredView(source, R.id.delete_list, "field 'mDeleteList'");
    target.mDeleteList = finder.castView(view, R.id.delete_list, "field 'mDeleteList'");
    // The cast matches mCheckAll's CheckBox type. Any change to the box, whether from a tap,
    // toggle or setChecked, calls the fragment's setChecked.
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
    view = finder.findRequiredView(source, R.id.rescan_button, "field 'mRescanButton' and method 'startRescan'");
    target.mRescanButton = finder.castView(view, R.id.rescan_button, "field 'mRescanButton'");
    // The rescan button shares startRescan with the progress wheel button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.startRescan();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_button, "field 'mCleanButton' and method 'deleteItem'");
    target.mCleanButton = finder.castView(view, R.id.delete_button, "field 'mCleanButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.deleteItem();
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.bottom_options, "field 'bottomOptions'");
    target.bottomOptions = view;
    // check_all_layout is bound only for its click, so it has no field and unbind has nothing to
    // clear for it.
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
   * Only the fields are nulled; the listeners set in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mScanningViewGroup = null;
    target.mProgressWheelLoadingBar = null;
    target.mProgressWheelButton = null;
    target.mProgressWheelSummary = null;
    target.mProgressWheelTitle = null;
    target.mDeleteList = null;
    target.mCheckAll = null;
    target.mRescanButton = null;
    target.mCleanButton = null;
    target.mRecyclerView = null;
    target.bottomOptions = null;
  }
}
