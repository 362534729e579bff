/*
 * Holds the reply to a login or token refresh: success flag, message, both tokens and the user's
 * profile.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

import nl.sollerex.jepp.model.User;

public class AuthResponse {
    @Expose
    public boolean success;

    @Expose
    public String message;

    @Expose
    public String refreshToken;

    @Expose
    public String authToken;

    @Expose
    public User profile;
}
