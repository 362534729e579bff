/*
 * Reply of the postcode lookup: success, plus a Data object with coordinates, street, city and
 * postcode.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

public class CheckZipCode {
    @Expose
    public boolean success;

    /**
     * If the reply has no data key, Gson leaves this null.
     */
    @Expose
    public Data data;

    public static class Data {
        @Expose
        public double latitude;

        @Expose
        public double longitude;

        @Expose
        public String street;

        @Expose
        public String city;

        @Expose
        public String postcode;
    }
}
