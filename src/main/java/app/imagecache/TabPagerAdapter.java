/*
 * Backs a pager with a fixed array of fragments. The count is the array length and page i is
 * fragments[i], so the caller's array order is the tab order.
 */
package app.imagecache;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed array of fragments; page i is fragments[i].
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, Fragment[] fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
