/*
 * Checks that starting the app under Robolectric fills the category and subcategory tables,
 * waiting through StandIn.await until the asynchronous answers are stored.
 */
package nl.sollerex.jepp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.sollerex.jepp.content.JeppContentProvider;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void theCatalogueIsLoadedWhenTheAppStarts() throws Exception {
        // 5 and 14 are the row counts the test expects from the catalogue, and await fails after
        // its retries if either is not reached.
        StandIn.await(() -> StandIn.count(JeppContentProvider.categoryUri, null) == 5
                && StandIn.count(JeppContentProvider.subcategoryUri, null) == 14);
    }
}
