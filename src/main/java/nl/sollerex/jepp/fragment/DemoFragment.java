/*
 * Displays one of three demo pages: an image and a bold caption, both chosen by a position number.
 * newInstance stores the position in the arguments Bundle. The Bundle must be present, because
 * onCreateView reads the position back after binding the views.
 */
package nl.sollerex.jepp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import nl.sollerex.jepp.R;

public class DemoFragment extends Fragment {

    @Bind(R.id.title_text) TextView title;
    @Bind(R.id.nexus) ImageView nexus;

    /**
     * Arguments survive fragment re-creation, so the position is not lost when the system rebuilds
     * the fragment.
     */
    public static Fragment newInstance(int position) {
        DemoFragment f = new DemoFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View demoView = inflater.inflate( R.layout.fragment_demo, container, false);
        ButterKnife.bind(this, demoView);
        final int position = getArguments().getInt("position");
        final int imageRes;
        final String boldText;
        if (position == 0) {
            imageRes = R.drawable.nexus1;
            boldText = "Je persoonlijke contactenlijst";
        } else if (position == 1) {
            imageRes = R.drawable.nexus2;
            boldText = "Vind snel vakmensen voor je opdracht";
        } else {
            imageRes = R.drawable.nexus3;
            boldText = "Vind opdrachten in de buurt";
        }
        nexus.setImageResource(imageRes);
        title.setText(boldText);
        return demoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int position = getArguments().getInt("position");
    }
}
