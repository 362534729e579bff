/*
 * Base for the app's fragments: it restores and saves Icepick-annotated fields around the
 * framework's own state handling. Once the host activity exists, it puts the subclass's getTitle()
 * into the support action bar, unless showTitle was cleared first.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import icepick.Icepick;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity appCompatActivity;
    protected boolean showTitle = true; // set to false if a fragment shows as page of a nested fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore saved state
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set only while showTitle is still true and the host is an
        // AppCompatActivity. Subclasses must clear showTitle before onActivityCreated, for example
        // in onCreate, or the title is already written.
        if (showTitle && getActivity() instanceof AppCompatActivity) {
            appCompatActivity = (AppCompatActivity) getActivity();

            ActionBar actionbar = appCompatActivity.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(getTitle());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save state
        Icepick.saveInstanceState(this, outState);
    }

    public abstract CharSequence getTitle();
}
