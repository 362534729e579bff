/*
 * Reply of the IBAN check, whose only field is the success flag.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

public class CheckIban {
    @Expose
    public boolean success;
}
