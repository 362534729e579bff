/*
 * Reply with the category list that can copy its results into the local content provider in a
 * single bulkInsert at categoryUri.
 */
package nl.sollerex.jepp.api.response;

import android.content.ContentResolver;
import android.content.ContentValues;

import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Category;

public class CategoryResponse extends BaseList<Category> {
    public boolean doBulkInsert(ContentResolver contentResolver) {
        // There is one ContentValues per result, in result order; a reply without results throws
        // NullPointerException, and an empty one still calls bulkInsert with an empty array.
        ContentValues[] values = new ContentValues[results.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = results[i].getValues();
        }

        contentResolver.bulkInsert(JeppContentProvider.categoryUri, values);

        // This returns true whenever it returns at all; the count from bulkInsert is not used.
        return true;
    }
}
