/*
 * Pages three DemoFragments, positions 0 to 2, each built with its position; FragmentPagerAdapter
 * calls getItem only for a page whose fragment it does not hold yet.
 */
package nl.sollerex.jepp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import nl.sollerex.jepp.fragment.DemoFragment;

public class DemoPagerAdapter extends FragmentPagerAdapter {
    public DemoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override public Fragment getItem(int position) {
        return DemoFragment.newInstance(position);
    }

    @Override public int getCount() {
        return 3;
    }
}
