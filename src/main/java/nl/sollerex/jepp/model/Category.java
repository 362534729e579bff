/*
 * A Gson-filled category whose fields are turned into one content provider row by getValues.
 */
package nl.sollerex.jepp.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

/**
 * Category is a JavaBean that represents a category.
 */
@SuppressWarnings("UnusedDeclaration")
public class Category {

    /**
     * The ID of the category.
     */
    @Expose
    public Long id;

    /**
     * The name of the category.
     */
    @Expose
    public String name;

    /**
     * Constructs {@link ContentValues} with the information of this category.
     * @return ContentValues with the database values of this category.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        // id is a Long, so a null id is put into the row as a null value. The keys are the
        // category table's column names.
        values.put("_id", id);
        values.put("name", name);
        return values;
    }
}
