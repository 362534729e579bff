/*
 * Shows the place text passed to newInstance in a single text view, and BaseFragment also uses
 * that text as the action bar title.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class PlaceholderFragment extends BaseFragment {

    @Bind(R.id.placeholder)
    TextView mPlaceholder;

    /**
     * Returns a new instance of this fragment showing the given place text.
     */
    public static PlaceholderFragment newInstance(String place) {
        Bundle args = new Bundle();
        args.putString("place", place);
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        ButterKnife.bind(this, view);

        // The text is read from the arguments, so it survives recreation. This requires the
        // fragment to be made through newInstance, since both this line and getTitle read the
        // arguments.
        mPlaceholder.setText(getArguments().getString("place"));
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return getArguments().getString("place");
    }
}
