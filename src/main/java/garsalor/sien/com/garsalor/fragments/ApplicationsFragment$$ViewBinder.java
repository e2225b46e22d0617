/*
 * Connects the views of the applications fragment's layout to that fragment's fields, and sends
 * their events back into the fragment's own methods. bind looks up each id in source, assigns the
 * view (cast where the field type needs it) and attaches a listener that forwards to the target.
 * unbind clears the same fields. The fragment calls ButterKnife.bind in onCreateView and
 * ButterKnife.unbind in onDestroyView, so these fields are non-null only between those two calls.
 */
package garsalor.sien.com.garsalor.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import garsalor.sien.com.garsalor.R;

public class ApplicationsFragment$$ViewBinder<T extends ApplicationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted description names
    // the field in that error, so a layout missing any of these ids stops binding at once.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.apps_type, "field 'mAppsType' and method 'onItemSelected'");
    target.mAppsType = finder.castView(view, R.id.apps_type, "field 'mAppsType'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> parent,
        View selectedView,
        int position,
        long id
      ) {
        target.onItemSelected(parent, selectedView, position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.filter_icon, "field 'mFilterView' and method 'onClick'");
    target.mFilterView = finder.castView(view, R.id.filter_icon, "field 'mFilterView'");
    // The debouncing listener collapses rapid repeated taps into one doClick, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.loading_progress, "field 'mProgLoading'");
    target.mProgLoading = finder.castView(view, R.id.loading_progress, "field 'mProgLoading'");
    view = finder.findRequiredView(source, R.id.removeAppsBtn, "field 'mRemoveAppsButton' and method 'onClick'");
    target.mRemoveAppsButton = finder.castView(view, R.id.removeAppsBtn, "field 'mRemoveAppsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.extract_button, "field 'mExtractAppsButton' and method 'onClick'");
    target.mExtractAppsButton = finder.castView(view, R.id.extract_button, "field 'mExtractAppsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.installAppsBtn, "field 'mInstallAppsButton' and method 'onClick'");
    target.mInstallAppsButton = finder.castView(view, R.id.installAppsBtn, "field 'mInstallAppsButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.rescan_button, "field 'btnRescan' and method 'onClick'");
    target.btnRescan = finder.castView(view, R.id.rescan_button, "field 'btnRescan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_options, "field 'bottomOptions'");
    // bottomOptions and mCheckAll are declared as plain View, so they are assigned without a cast.
    target.bottomOptions = view;
    view = finder.findRequiredView(source, R.id.check_all, "field 'mCheckAll' and method 'setChecked'");
    target.mCheckAll = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        target.setChecked(buttonView, isChecked);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_info_header, "field 'mFilterInfoHdr'");
    target.mFilterInfoHdr = finder.castView(view, R.id.filter_info_header, "field 'mFilterInfoHdr'");
    // sort_icon has no field, only a click listener, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.sort_icon, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners stay attached to the views and still hold the
   * target.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mAppsType = null;
    target.mFilterView = null;
    target.mProgLoading = null;
    target.mRemoveAppsButton = null;
    target.mExtractAppsButton = null;
    target.mInstallAppsButton = null;
    target.btnRescan = null;
    target.bottomOptions = null;
    target.mCheckAll = null;
    target.mFilterInfoHdr = null;
  }
}
