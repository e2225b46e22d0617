/*
 * Connects BatteryFragment to its inflated layout with ButterKnife. bind finds each view by id,
 * stores five of them in the fragment's fields, and attaches listeners that forward user events to
 * the fragment's methods. All three check boxes report to the one setChecked method, which tells
 * them apart by view id. unbind clears the stored fields but leaves the listeners attached to
 * their views.
 */
package garsalor.sien.com.garsalor.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import garsalor.sien.com.garsalor.R;

public class BatteryFragment$$ViewBinder<T extends garsalor.sien.com.garsalor.fragments.BatteryFragment> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent from the layout, and the quoted text names
        // the field or method in the error, so a layout change that drops an id stops binding
        // here.
        android.view.View view;
        view = finder.findRequiredView(source, R.id.scan_layout, "field 'mScanLayout'");
    target.mScanLayout = (View) view;
        view = finder.findRequiredView(source, R.id.option, "field 'mSetting_layout'");
    target.mSetting_layout = (View) view;
        // The auto-safe box is both stored as a field and wired to setChecked; castView checks
        // that the found view really is a CheckBox.
        view = finder.findRequiredView(source, R.id.option_autosafe, "field 'chkbox_opion_auto' and method 'setChecked'");
    target.chkbox_opion_auto = (CheckBox) finder.castView(view, R.id.option_autosafe, "field 'chkbox_opion_auto'");
    ((CompoundButton) view).setOnCheckedChangeListener(
    new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        target.setChecked(buttonView, isChecked);
      }
    });
        // The unplug box is handled like auto-safe, and setChecked tells the two apart by id.
        view = finder.findRequiredView(source, R.id.option_unplug, "field 'chkbox_opion_unplug' and method 'setChecked'");
    target.chkbox_opion_unplug = (CheckBox) finder.castView(view, R.id.option_unplug, "field 'chkbox_opion_unplug'");
    ((CompoundButton) view).setOnCheckedChangeListener(
    new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        target.setChecked(buttonView, isChecked);
      }
    });
        view = finder.findRequiredView(source, R.id.cnt_edit_layout1, "field 'editSMSView'");
    target.editSMSView = (View) view;
    ((CompoundButton) (View) finder.findRequiredView(source, R.id.option_autoloc, "method 'setChecked'")).setOnCheckedChangeListener(
    new CompoundButton.OnCheckedChangeListener() {
      // The auto-location box has no field; its changes still reach setChecked, which shows or
      // hides editSMSView.
      @Override public void onCheckedChanged(
        CompoundButton buttonView,
        boolean isChecked
      ) {
        target.setChecked(buttonView, isChecked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_add_contact, "method 'onAddContactNumber'");
    // DebouncingOnClickListener ignores further clicks that arrive just after one is handled, so a
    // double tap opens the contact picker only once.
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onAddContactNumber(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.progress_wheel_button, "method 'startBoosting'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.startBoosting();
      }
    });
    view = finder.findRequiredView(source, R.id.fabBtn, "method 'onCheckOption'");
    view.setOnClickListener(
    new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onCheckOption(clicked);
      }
    });
  }

  /**
   * Only the field references are cleared here; the listeners set in bind still hold the target
   * until the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.mScanLayout = null;
    target.mSetting_layout = null;
    target.chkbox_opion_auto = null;
    target.chkbox_opion_unplug = null;
    target.editSMSView = null;
  }
}
