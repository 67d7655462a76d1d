/*
 * Supplies the main screen's pages. Each position gets a new ModsFragment: position 1 shows only
 * favourites, and any other position shows the full list. The page count is fixed at construction.
 */
package valsanix.jljl.d5i.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import valsanix.jljl.d5i.fragments.ModsFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public ViewPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet. It
        // tags the result with the pager id and the position.
        return ModsFragment.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
