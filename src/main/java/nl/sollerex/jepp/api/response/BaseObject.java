/*
 * Single-item counterpart of BaseList, with the same status fields and one result in place of a
 * results array.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

public class BaseObject<T> {
    @Expose
    public boolean success;

    @Expose
    public Long lastUpdate;

    @Expose
    public String message;

    @Expose
    public Long[] deleteIds;

    @Expose
    public T result;
}
