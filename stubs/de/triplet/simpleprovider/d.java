/*
 * Stand-in for SimpleProvider's table annotation (de.triplet.simpleprovider is not served here),
 * written from the app's calls under the name the app uses. Marks a provider inner class as a
 * table: a is the table name, b the schema version that brought the table in.
 */
package de.triplet.simpleprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface d {
    String a();

    int b() default 1;
}
