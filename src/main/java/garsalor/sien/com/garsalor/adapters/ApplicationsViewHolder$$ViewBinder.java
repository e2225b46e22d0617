/*
 * Assigns the six row views of ApplicationsViewHolder by id from the inflated row, and nulls them
 * on unbind. Each lookup is required: a layout without one of these ids fails with the quoted
 * field name. castView converts each view to the field's TextView, ImageView or CheckBox type.
 */
package garsalor.sien.com.garsalor.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import garsalor.sien.com.garsalor.R;

public class ApplicationsViewHolder$$ViewBinder<T extends ApplicationsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.item_flag1, "field 'flag1'");
    target.flag1 = finder.castView(view, R.id.item_flag1, "field 'flag1'");
    view = finder.findRequiredView(source, R.id.item_flag2, "field 'flag2'");
    target.flag2 = finder.castView(view, R.id.item_flag2, "field 'flag2'");
    view = finder.findRequiredView(source, R.id.item_flag3, "field 'flag3'");
    target.flag3 = finder.castView(view, R.id.item_flag3, "field 'flag3'");
    view = finder.findRequiredView(source, R.id.item_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.item_checkbox, "field 'checkBox'");
  }

  /**
   * Clears all six references, leaving the holder without views until it is bound again.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.icon = null;
    target.flag1 = null;
    target.flag2 = null;
    target.flag3 = null;
    target.checkBox = null;
  }
}
