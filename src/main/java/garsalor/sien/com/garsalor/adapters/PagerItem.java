/*
 * Describes one pager tab: the fragment class to create, its title, indicator and divider colors,
 * and a drawable id. ViewPagerAdapter reads these to build pages and titles.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v4.app.Fragment;

public class PagerItem {
    Class<? extends Fragment> mFragment;
    String mTitle;
    Integer mIndicatorColor;
    Integer mDividerColor;
    Integer mDrawableId;

    public PagerItem(Class<? extends Fragment> fragmentClass, String title, Integer indicatorColor,
                     Integer dividerColor, Integer drawableId) {
        mFragment = fragmentClass;
        mTitle = title;
        mIndicatorColor = indicatorColor;
        mDividerColor = dividerColor;
        mDrawableId = drawableId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Unboxes the stored Integer, so a null color given to the constructor makes this and
     * getDividerColor throw NullPointerException.
     */
    public int getIndicatorColor() {
        return mIndicatorColor;
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public Integer getDrawableId() {
        return mDrawableId;
    }

    /**
     * Creates a new fragment through the class's no-argument constructor on every call. If either
     * caught exception occurs, the stack trace is printed and null is returned.
     */
    public Fragment getFragment() {
        Fragment fragment = null;
        try {
            fragment = mFragment.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
