package nl.sollerex.jepp;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.sollerex.jepp.content.JeppContentProvider;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static int count(Uri uri) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void theCatalogueIsLoadedWhenTheAppStarts() throws Exception {
        StandIn.await(() -> count(JeppContentProvider.categoryUri) == 5
                && count(JeppContentProvider.subcategoryUri) == 14);
    }
}
