/*
 * Checks that LoginActivity starts DemoActivity each time it starts, that the demo has three
 * pages, and that after its close button is pressed the sign-in screen starts nothing.
 */
package nl.sollerex.jepp.activity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.sollerex.jepp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    private static Intent startedBySignIn() {
        // Builds a new sign-in screen through its whole lifecycle and returns the first activity
        // it started, or null if it started none.
        return shadowOf(Robolectric.buildActivity(LoginActivity.class).setup().get()).getNextStartedActivity();
    }

    /** Each start of the sign-in screen shows the demo, until the demo is closed. */
    @Test
    public void theSignInShowsTheDemoUntilItIsClosed() {
        assertEquals(DemoActivity.class.getName(), startedBySignIn().getComponent().getClassName());
        // A second start still brings the demo, so showing it once does not count as closing it.
        Intent demo = startedBySignIn();
        assertEquals(DemoActivity.class.getName(), demo.getComponent().getClassName());

        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class, demo).setup().get();
        assertEquals(3, activity.mPager.getAdapter().getCount());
        // The tag is the one FragmentPagerAdapter gives its page fragments: the pager's id and the
        // position, here 0 for the first page.
        TextView first = (TextView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.title_text);
        assertEquals("Je persoonlijke contactenlijst", first.getText().toString());
        activity.findViewById(R.id.close).performClick();

        assertTrue(activity.isFinishing());
        // Once the demo is closed, a new sign-in screen starts nothing.
        assertNull(startedBySignIn());
    }
}
