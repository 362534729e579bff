package nl.sollerex.jepp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.r;

import nl.sollerex.jepp.fragment.DemoFragment;

public class DemoPagerAdapter extends r {
    public DemoPagerAdapter(p fm) {
        super(fm);
    }

    @Override public Fragment a(int position) {
        return DemoFragment.newInstance(position);
    }

    @Override public int b() {
        return 3;
    }
}
