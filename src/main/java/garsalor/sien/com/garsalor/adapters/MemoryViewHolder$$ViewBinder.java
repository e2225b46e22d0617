/*
 * Binds the eight row views of a MemoryViewHolder for ButterKnife. bind looks up each id in the
 * source through findRequiredView, which fails when the id is missing. It then casts the view to
 * the field's type and stores it in the target. The description strings name the field in any
 * error. ButterKnife.bind in the MemoryViewHolder constructor reaches this class, so the inflated
 * layout must contain every listed id.
 */
package garsalor.sien.com.garsalor.adapters;

import android.view.View;

import butterknife.ButterKnife;

import garsalor.sien.com.garsalor.R;

public class MemoryViewHolder$$ViewBinder<T extends MemoryViewHolder> implements ButterKnife.ViewBinder<T> {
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
    view = finder.findRequiredView(source, R.id.item_flag4, "field 'flag4'");
    target.flag4 = finder.castView(view, R.id.item_flag4, "field 'flag4'");
    view = finder.findRequiredView(source, R.id.item_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.item_checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.progess_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progess_bar, "field 'progressBar'");
  }

  /**
   * Sets each bound field back to null, dropping the holder's references to its views.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.icon = null;
    target.flag1 = null;
    target.flag2 = null;
    target.flag3 = null;
    target.flag4 = null;
    target.checkBox = null;
    target.progressBar = null;
  }
}
