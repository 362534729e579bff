package nl.sollerex.jepp;

/**
 * Small helpers shared by the screens, the sync and the filters.
 */
public class AppUtils {

    /**
     * The Authorization header value for an auth token.
     */
    public static String tokenHeader(String token) {
        return "Bearer " + token;
    }

    /**
     * Puts the prefix before every value, e.g. ("_id=", {4, 9}) gives {"_id=4", "_id=9"}.
     */
    public static String[] prefixLongs(String prefix, long[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = prefix + values[i];
        }
        return strings;
    }

    public static String[] prefixLongs(String prefix, Long[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = prefix + values[i];
        }
        return strings;
    }
}
