/*
 * Serves one fragment per PagerItem to a ViewPager, along with each tab's title and drawable id.
 * Because getItemPosition reports every page as changed, notifyDataSetChanged makes the pager
 * rebuild all of its pages.
 */
package garsalor.sien.com.garsalor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<PagerItem> mTabs;

    public ViewPagerAdapter(FragmentManager fm, List<PagerItem> list) {
        super(fm);
        mTabs = list;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are recreated on every data change
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds the fragment from the item's class; the result is null if that class cannot be
        // instantiated.
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        // A null list means zero pages.
        return mTabs == null ? 0 : mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs != null ? mTabs.get(position).getTitle() : "";
    }

    public Integer getDrawableId(int position) {
        // Returns null both when no list is set and when the item holds no drawable id.
        return mTabs != null ? mTabs.get(position).getDrawableId() : null;
    }
}
