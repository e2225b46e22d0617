/*
 * Fills MainActivity's tab strip, pager and ad view fields from the activity's view tree, and
 * clears them again on unbind. findRequiredView fails with the quoted field name when an id is
 * absent, and castView converts each view to the field's type.
 */
package garsalor.sien.com.garsalor.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.syrodex.sdk.RFMAdView;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.views.SlidingTabLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.adRFMView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adRFMView, "field 'mAdView'");
  }

  /**
   * Drops the three view references so the activity no longer holds them after unbinding.
   */
  @Override public void unbind(T target) {
    target.mSlidingTabLayout = null;
    target.mViewPager = null;
    target.mAdView = null;
  }
}
