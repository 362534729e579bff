/*
 * Reply with the subcategory list that copies its results into the local content provider in one
 * bulkInsert at subcategoryUri, in the same way CategoryResponse does for categories.
 */
package nl.sollerex.jepp.api.response;

import android.content.ContentResolver;
import android.content.ContentValues;

import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.model.Subcategory;

public class SubcategoryResponse extends BaseList<Subcategory> {
    public boolean doBulkInsert(ContentResolver contentResolver) {
        // Builds one ContentValues per Subcategory, in result order; a reply without results
        // throws NullPointerException, and an empty one still calls bulkInsert with an empty
        // array.
        ContentValues[] values = new ContentValues[results.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = results[i].getValues();
        }

        contentResolver.bulkInsert(JeppContentProvider.subcategoryUri, values);

        // This returns true whenever it completes; the count from bulkInsert is ignored.
        return true;
    }
}
