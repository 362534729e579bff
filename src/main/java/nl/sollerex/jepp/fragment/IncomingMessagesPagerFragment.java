/*
 * Shows jobs from other users in three tabs, received, active and closed, each a
 * MessageListFragment filtered by a SQL-style selection string. The user id is kept if already
 * set; otherwise it is read from the account's user data. That id is fixed into an adapter created
 * once in onCreate, so the adapter outlives individual views and is released only in onDestroy.
 * Each onCreateView attaches that same adapter to the new pager, and activity results are passed
 * on to every child page.
 */
package nl.sollerex.jepp.fragment;

import android.accounts.AccountManager;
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
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.content.query.ColumnHelper;

import org.joda.time.DateTime;

public class IncomingMessagesPagerFragment extends BaseFragment {

    @Bind(R.id.tabs) TabLayout mTabs;
    @Bind(R.id.view_pager) ViewPager mViewPager;

    /**
     * Saved and restored through IncomingMessagesPagerFragment$$Icepick; null until onCreate looks
     * it up.
     */
    String mUserId;
    IncomingMessagesPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the account lookup when mUserId already holds a value. The lookup itself returns
        // null if the account has no such key.
        if (mUserId == null) {
            AccountManager am = AccountManager.get(getContext());
            mUserId = am.getUserData(AccountHelper.getAccount(getContext()), "nl.sollerex.jepp.key.USER_ID");
        }
        // Built before any view exists and reused by each onCreateView. Its context stays usable
        // until onDestroy releases it.
        pagerAdapter = new IncomingMessagesPagerAdapter(getChildFragmentManager(), mUserId, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_pager, container, false);
        ButterKnife.bind(this, view);
        mViewPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy; after this, getPageTitle can no longer be used.
        pagerAdapter.release();
        super.onDestroy();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_incoming_messages);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    static class IncomingMessagesPagerAdapter extends FragmentPagerAdapter {

        private String userId;
        private Context context;

        public IncomingMessagesPagerAdapter(FragmentManager fm, String userId, Context context) {
            super(fm);
            this.userId = userId;
            this.context = context;
        }

        public void release() {
            context = null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Jobs of other, activated users
            String select = ColumnHelper.prefixedName("job", "owner") + "!=" + userId;
            select += " AND " + ColumnHelper.prefixedName("user", "is_activated");
            if (position == 0) {
                // Received: pending, not yet answered, not yet started
                select += " AND (" + ColumnHelper.prefixedName("job", "status") + "='pending' AND ";
                select += "(" + ColumnHelper.prefixedName("job_reply", "reply") + " = 'new' OR ";
                select += ColumnHelper.prefixedName("job_reply", "reply") + " IS NULL ) AND ";
                // start_date is compared in seconds: for example, 1234567 ms divided by 1000 gives
                // 1234, so only jobs starting after now match.
                select += ColumnHelper.prefixedName("job", "start_date") + ">" + System.currentTimeMillis() / 1000 + ")";
            } else if (position == 1) {
                // Active: pending, answered, not yet started
                select += " AND (" + ColumnHelper.prefixedName("job", "status") + "='pending' AND ";
                // In SQL a NULL reply fails != 'new', so rows with no reply appear only in the
                // received tab.
                select += ColumnHelper.prefixedName("job_reply", "reply") + " != 'new' AND ";
                select += ColumnHelper.prefixedName("job", "start_date") + ">" + System.currentTimeMillis() / 1000 + ")";
            } else if (position == 2) {
                // Closed: closed, canceled or started, within the last ten days
                DateTime tenDaysAgo = DateTime.now().minusDays(10);
                select += " AND ((" + ColumnHelper.prefixedName("job", "status") + "='closed' OR ";
                select += ColumnHelper.prefixedName("job", "status") + "='canceled' OR ";
                // The brackets group the three OR alternatives, so the ten-day bound on start_date
                // applies to all of them.
                select += ColumnHelper.prefixedName("job", "start_date") + "<=" + System.currentTimeMillis() / 1000 + ") AND ";
                select += ColumnHelper.prefixedName("job", "start_date") + ">=" + tenDaysAgo.getMillis() / 1000 + ")";
            }
            // A getCount of 3 keeps positions within 0 to 2, so one of the branches always
            // applies.
            return MessageListFragment.newInstance(select, false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem; any position other than 0 or 1 is labelled
            // closed.
            if (position == 0) {
                return context.getString(R.string.messages_title_received);
            } else if (position == 1){
                return context.getString(R.string.messages_title_active);
            }
            return context.getString(R.string.messages_title_closed);
        }
    }
}
