/*
 * Pager adapter for two pages, the servers list at 0 and the log at 1, caching each fragment in
 * the fragments array. The constructor leaves that array null, so it must be set before the pager
 * uses it. instantiateItem stores whichever fragment the manager returns. getItemPosition reports
 * the servers page as POSITION_NONE, so a data change recreates it while the log page stays.
 */
package app.servers;

import androidx.fragment.app.Fragment;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    public Fragment[] fragments;

    public MainPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (fragments[0] == null)
                    fragments[0] = new ServersFragment();
                return fragments[0];
            case 1:
                if (fragments[1] == null)
                    fragments[1] = new LogFragment();
                return fragments[1];
        }
        // Any position other than 0 or 1 yields null.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object == fragments[0])
            return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The array keeps whatever instance super.instantiateItem returns, so later lookups use
        // that one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0)
            fragments[0] = fragment;
        else if (position == 1)
            fragments[1] = fragment;
        return fragment;
    }
}
