/*
 * Stand-in for SimpleProvider's column annotation (de.triplet.simpleprovider is not served here),
 * written from the app's calls. Marks a String constant of a table class as a column: value is its
 * type, primaryKey whether it is the primary key, since the schema version that brought the
 * column in.
 */
package de.triplet.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    FieldType value();

    boolean primaryKey() default false;

    int since() default 1;

    enum FieldType {
        TEXT, INTEGER, FLOAT
    }
}
