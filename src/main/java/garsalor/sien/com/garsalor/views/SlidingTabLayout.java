/*
 * setViewPager builds one equal-width TextView tab per adapter page inside a TabStrip and
 * subscribes a PageListener to the pager. The listener feeds each scroll position and fraction
 * into the strip, which stores them and redraws, and it scrolls this view to follow the drag.
 * Every pager callback is then passed on to the app's own listener. The strip draws nothing until
 * a colorizer is set.
 */
package garsalor.sien.com.garsalor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garsalor.sien.com.garsalor.adapters.ViewPagerAdapter;

/**
 * The tab strip over the pager: a tab per page with its title and icon, an indicator under the
 * selected tab and dividers between tabs, in the colours the TabColorizer gives. Tapping a tab
 * selects its page; page changes are handed on to the listener set here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * The only child of this scroll view; it holds the tabs in page order, so a child's index
     * equals its page position.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Called after the strip has been updated for the same event; null means nothing is passed on.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to this view's width when the tabs are narrower, so the weighted
        // tabs share the full width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Passing null only clears the tabs; a non-null pager must already have its adapter, since
     * populateTabStrip reads it at once.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            tab.setAllCaps(true);
            // 12 dp on every side; at density 2.0 that is 24 px.
            tab.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
            // Only a ViewPagerAdapter can supply an icon; with any other adapter, or a null id,
            // the tab shows only its title.
            Integer icon = adapter instanceof ViewPagerAdapter ? ((ViewPagerAdapter) adapter).getDrawableId(i) : null;
            if (icon != null) {
                // Putting the id in the top slot places the icon above the title.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            // The index is copied into a final local so each click listener keeps its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the strip.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the pager's current page right away, without waiting for a scroll event.
        mTabStrip.onPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page left of the drag and positionOffset the fraction of the way to
            // the next page.
            mTabStrip.onPageChanged(position, positionOffset);
            View tab = mTabStrip.getChildAt(position);
            if (tab != null) {
                // Moves the scroll in step with the drag: a tab at left 200, width 100, offset 0.5
                // gives scrollX 250.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The zero offset snaps the indicator fully under the newly selected tab.
            mTabStrip.onPageChanged(position, 0f);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final int mIndicatorHeight;
        private final int mDividerWidth;
        private TabColorizer mColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the dividers and indicator would
            // never be drawn.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            // 3 dp tall, so 9 px at density 3.
            mIndicatorHeight = (int) (3 * density);
            // At least 1 px, so at density 0.75 the divider still shows instead of truncating to
            // 0.
            mDividerWidth = Math.max(1, (int) density);
        }

        void onPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no colours or no tabs there is nothing to draw; the child check also keeps
            // getChildAt below from returning null on an empty strip.
            if (mColorizer == null || getChildCount() == 0) {
                return;
            }
            int height = getHeight();
            // Dividers go only between tabs, so the last tab has none; each covers the middle half
            // of the height, 12 to 36 for a height of 48.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View tab = getChildAt(i);
                mPaint.setColor(mColorizer.getDividerColor(i));
                canvas.drawRect(tab.getRight() - mDividerWidth, height / 4, tab.getRight(), height * 3 / 4, mPaint);
            }
            View selected = getChildAt(mSelectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // While dragging, both edges move toward the next tab: left 0, next left 100 and
            // offset 0.25 give left 25. The last tab has no neighbour, so its indicator stays in
            // place.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left += mSelectionOffset * (next.getLeft() - left);
                right += mSelectionOffset * (next.getRight() - right);
            }
            mPaint.setColor(mColorizer.getIndicatorColor(mSelectedPosition));
            // A bar mIndicatorHeight tall along the bottom edge of the strip.
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
        }
    }
}
