/*
 * Stand-in for SimpleProvider's table annotation (de.triplet.simpleprovider is not served here),
 * written from the app's calls. Marks a provider inner class as a table: value is the table name,
 * since the schema version that brought the table in.
 */
package de.triplet.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();

    int since() default 1;
}
