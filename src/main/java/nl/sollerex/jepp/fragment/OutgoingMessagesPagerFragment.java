/*
 * Shows the signed-in user's own jobs in two tabs, each page a MessageListFragment built with a
 * selection on the job owner. onCreate resolves the user id, keeping any value Icepick restored,
 * and builds the pager adapter on the child fragment manager. onCreateView binds the tabs and
 * pager with ButterKnife and links them. Activity results are forwarded to the child pages, so a
 * filter chosen inside a page reaches that page.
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

public class OutgoingMessagesPagerFragment extends BaseFragment {

    @Bind(R.id.tabs)
    TabLayout mTabs;

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    MessagesPagerAdapter pagerAdapter;

    String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read from the account's user data only when the restore in super.onCreate
        // left it null.
        if (userId == null) {
            userId = AccountManager.get(getContext()).getUserData(AccountHelper.getAccount(getContext()), "nl.sollerex.jepp.key.USER_ID");
        }
        pagerAdapter = new MessagesPagerAdapter(getChildFragmentManager(), userId, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_pager, container, false);
        ButterKnife.bind(this, view);

        mViewPager.setAdapter(pagerAdapter);
        mTabs.setupWithViewPager(mViewPager);

        return view;
    }

    static class MessagesPagerAdapter extends FragmentPagerAdapter {

        private String userId;
        private Context context;

        public MessagesPagerAdapter(FragmentManager fm, String userId, Context context) {
            super(fm);
            this.userId = userId;
            this.context = context;
        }

        /**
         * Drops the Context when the fragment is destroyed; getPageTitle must not be called after
         * this.
         */
        public void clearContext() {
            context = null;
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages filter on job owner equal to userId.
            String selection = ColumnHelper.prefixedName("job", "owner") + "=" + userId;

            // Page 0 keeps jobs that are neither closed nor canceled and whose start_date, in Unix
            // seconds, is still after now.
            if (position == 0) {
                selection = String.format("%s AND (%s)",
                        selection,
                        ColumnHelper.prefixedName("job", "status") + "!='closed' AND " +
                                ColumnHelper.prefixedName("job", "status") + "!='canceled' AND " +
                                ColumnHelper.prefixedName("job", "start_date") + ">" + System.currentTimeMillis() / 1000);
            } else if (position == 1) {
                // Page 1 keeps jobs that are closed, canceled or already started, limited to a
                // start no earlier than ten days ago. For example, with now at 1,000,000 s and ten
                // days as 864,000 s, a closed job starting at 100,000 is dropped and one starting
                // at 500,000 is kept.
                DateTime tenDaysAgo = DateTime.now().minusDays(10);
                selection = String.format("%s AND (%s)",
                        selection,
                        "(" + ColumnHelper.prefixedName("job", "status") + "='closed' OR " +
                                ColumnHelper.prefixedName("job", "status") + "='canceled' OR " +
                                ColumnHelper.prefixedName("job", "start_date") + "<=" + System.currentTimeMillis() / 1000 + ") AND " +
                                ColumnHelper.prefixedName("job", "start_date") + ">=" + tenDaysAgo.getMillis() / 1000);
            }

            // Both pages are outgoing lists, so their adapters get the user id.
            return MessageListFragment.newInstance(selection, true);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return context.getString(R.string.messages_title_sent);
            } else if (position == 1) {
                return context.getString(R.string.messages_title_done);
            }
            // Positions past 1 fall back to the second page's title.
            return context.getString(R.string.messages_title_done);
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_outgoing_messages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each child fragment the pager has added gets the result with its request code unchanged;
        // MessageListFragment acts only on code 0.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here stops the fragment from holding the destroyed view hierarchy until
        // onDestroy.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        pagerAdapter.clearContext();
        super.onDestroy();
    }
}
