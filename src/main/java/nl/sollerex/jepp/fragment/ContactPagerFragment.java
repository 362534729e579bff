/*
 * Shows contacts as two swipeable tabs: all contacts and favorites. onCreateView inflates the
 * layout, binds the views, builds a ContactPagerAdapter on the child fragment manager and links
 * the tab strip to the pager, so the tab titles come from the adapter. The adapter keeps a Context
 * only to resolve page titles, and onDestroyView drops it. Activity results that reach this
 * fragment are passed on to every child page.
 */
package nl.sollerex.jepp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.List;

import nl.sollerex.jepp.R;

public class ContactPagerFragment extends BaseFragment {

    @Bind(R.id.tabs) TabLayout mTabs;
    @Bind(R.id.view_pager) ViewPager mPager;

    private ContactPagerAdapter pagerAdapter;

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_pager, container, false);
        ButterKnife.bind(this, view);
        // Using the child fragment manager makes the page fragments children of this one, which is
        // what lets onActivityResult find them.
        pagerAdapter = new ContactPagerAdapter(getChildFragmentManager(), getContext());
        mPager.setAdapter(pagerAdapter);
        // Must come after setAdapter, because the tabs are built from the pager's adapter pages
        // and titles.
        mTabs.setupWithViewPager(mPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter's Context, so getPageTitle must not be called after this because it
        // dereferences that field.
        pagerAdapter.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Guards the case where the child manager returns no list at all.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static class ContactPagerAdapter extends FragmentPagerAdapter {

        Context context;

        public ContactPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        public void release() {
            context = null;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the plain list. Since getCount is 2, the only other position is 1,
            // which builds its list through newInstance with "is_favorite".
            if (position == 0) {
                return new ContactFragment();
            }
            return ContactFragment.newInstance("is_favorite");
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return context.getString(R.string.all);
            }
            return context.getString(R.string.contact_title_favorites);
        }
    }
}
