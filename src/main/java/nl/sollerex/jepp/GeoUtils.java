/*
 * Precomputes trigonometric values of coordinates so that the distance filter can run inside
 * SQLite. putCoordinates fills a row's four columns, and angularCos gives the threshold the query
 * compares against.
 */
package nl.sollerex.jepp;

import android.content.ContentValues;

/**
 * Distances on the earth as the cosine of the angle between two points, so that SQLite can
 * compare them with plain arithmetic (see JobQuery.distanceSql).
 */
public class GeoUtils {

    /**
     * The mean earth radius in kilometres, used to turn a distance into an angle.
     */
    private static final double EARTH_RADIUS_KM = 6371;

    /**
     * Stores the sine and cosine of the point's latitude and longitude in the job table's
     * sin_lat, cos_lat, sin_lon and cos_lon columns.
     */
    public static void putCoordinates(ContentValues values, double latitude, double longitude) {
        values.put("sin_lat", Math.sin(toRadians(latitude)));
        values.put("cos_lat", Math.cos(toRadians(latitude)));
        values.put("sin_lon", Math.sin(toRadians(longitude)));
        values.put("cos_lon", Math.cos(toRadians(longitude)));
    }

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    /**
     * The cosine of the angle a distance of km spans; a point lies within km when the cosine of
     * its angular distance is at least this value.
     */
    public static double angularCos(int km) {
        // Dividing by the radius gives radians, and the int km is widened to double, so no integer
        // division occurs. For example, 10 km gives 10 / 6371 ≈ 0.00157 rad, whose cosine is about
        // 0.9999988.
        return Math.cos(km / EARTH_RADIUS_KM);
    }
}
