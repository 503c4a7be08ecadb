package app.servers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a0_2;
import androidx.fragment.app.g0_2;
import androidx.viewpager.widget.ViewPager;

public final class MainPagerAdapter extends g0_2 {
    /**
     * Must hold at least two slots before any page is requested. Slot 0 is the servers page and
     * slot 1 is the log page.
     */
    public Fragment[] fragments;

    public MainPagerAdapter(a0_2 fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public int c() {
        return 2;
    }

    @Override
    public Fragment k(int position) {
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
        // Positions other than 0 and 1 give null.
        return null;
    }

    @Override
    public int d(Object object) {
        // The servers page reports POSITION_NONE, so it is rebuilt on every data change; the log
        // page stays.
        if (object instanceof ServersFragment)
            return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    @Override
    public Fragment e(ViewPager container, int position) {
        // The array keeps whatever instance super.e returns, so later lookups use that one.
        Fragment fragment = super.e(container, position);
        if (position == 0)
            fragments[0] = fragment;
        else if (position == 1)
            fragments[1] = fragment;
        return fragment;
    }
}
