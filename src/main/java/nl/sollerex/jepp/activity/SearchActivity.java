/*
 * Handles the two intents a search can deliver: ACTION_SEARCH shows a ContactFragment filtered by
 * the query, and ACTION_VIEW opens the chosen contact's detail screen and closes itself. Tapping a
 * contact in the list opens the same detail screen for that user id.
 */
package nl.sollerex.jepp.activity;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import nl.sollerex.jepp.R;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.fragment.ContactFragment;

public class SearchActivity extends BaseActivity implements ContactFragment.OnContactSelectedListener {
    @Bind(R.id.loading_progress)
    ContentLoadingProgressBar mProgressBar;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        ButterKnife.bind(this);

        mProgressBar.hide();
        final String action = getIntent().getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            // Matches the query anywhere in "first last"; a query O'Brien becomes LIKE
            // '%O''Brien%'.
            final String query = getIntent().getStringExtra(SearchManager.QUERY);
            // Single quotes are doubled so the query stays inside the SQL string literal
            final String where = "first_name || ' ' || last_name LIKE '%" +
                    (query == null ? null : query.replace("'", "''")) + "%'";
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, ContactFragment.newInstance(where)).commit();
        } else if (Intent.ACTION_VIEW.equals(action)) {
            final Intent intent = ContactDetailActivity.createViewIntent(this, getIntent().getData());
            startActivity(intent);
            // Finishing after forwarding keeps this activity off the back stack, so Back returns
            // past it.
            finish();
        }
    }

    /**
     * Token callbacks from BaseActivity are no-ops here; this screen starts no account request.
     */
    @Override public void onToken(final String token, final int action) {
    }

    @Override public void onError() {
    }

    @Override public void onContactClick(final long id, final View anchor) {
        // The row id is appended to the user URI, so id 42 gives userUri/42.
        final Intent intent = ContactDetailActivity.createViewIntent(this, ContentUris.withAppendedId(JeppContentProvider.userUri, id));
        startActivity(intent);
    }
}
