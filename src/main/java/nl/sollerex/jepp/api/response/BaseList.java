/*
 * Generic list reply in which results holds the items, deleteIds holds the ids reported as
 * deleted, and lastUpdate carries a value of the kind the list endpoints send.
 */
package nl.sollerex.jepp.api.response;

import com.google.gson.annotations.Expose;

public class BaseList<T> {
    @Expose
    public boolean success;

    @Expose
    public Long lastUpdate;

    @Expose
    public String message;

    @Expose
    public T[] results;

    @Expose
    public Long[] deleteIds;
}
