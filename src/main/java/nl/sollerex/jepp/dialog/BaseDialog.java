/*
 * Base for the app's dialogs. It restores Icepick-annotated fields in onCreate and writes them
 * into the fragment's saved state, so subclasses get those fields back after the fragment is
 * recreated.
 */
package nl.sollerex.jepp.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore the saved instance fields
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the instance fields
        icepick.Icepick.saveInstanceState(this, outState);
    }
}
