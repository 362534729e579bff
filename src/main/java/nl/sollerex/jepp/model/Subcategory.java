package nl.sollerex.jepp.model;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;

/**
 * Subcategory is a JavaBean that represents a subcategory.
 */
@SuppressWarnings("UnusedDeclaration")
public class Subcategory {

    /**
     * The ID of the subcategory.
     */
    @Expose
    public Long id;

    /**
     * The name of the subcategory.
     */
    @Expose
    public String name;

    /**
     * The ID of the category this subcategory belongs to.
     */
    @Expose
    public Long category;

    /**
     * Constructs {@link ContentValues} with the information of this subcategory.
     * @return ContentValues with the database values of this subcategory.
     */
    public ContentValues getValues() {
        // id and category are Long, so a missing value is stored as NULL rather than 0.
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("category_id", category);
        values.put("name", name);
        return values;
    }
}
