/*
 * An Application object that starts a catalogue refresh when the process starts and holds
 * per-process state shared by the screens: a user object set through setUser and an analytics
 * tracker created on demand. The refresh sends two independent asynchronous requests, and each
 * answer is written to the content provider in whatever order it arrives.
 */
package nl.sollerex.jepp;

import android.accounts.Account;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.CategoryResponse;
import nl.sollerex.jepp.api.response.SubcategoryResponse;
import nl.sollerex.jepp.model.User;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Holds the signed-in user and the analytics tracker, and keeps the category catalogue up to date.
 */
public class BaseApplication extends Application {

    /**
     * Kept only in memory, so it is null again after a process restart until setUser is called.
     */
    private User user;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every category choice reads the catalogue, also before sign-in.
        refreshCatalog();
    }

    /**
     * The signed-in user, or null until it is loaded.
     */
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The app's account, or null when nobody is signed in.
     */
    public Account getAccount() {
        return AccountHelper.getAccount(this);
    }

    /**
     * Synchronized so that two threads asking at once still share one tracker, which is built on
     * first use from the tracker XML.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Fetches the categories and subcategories and stores them in the provider. A failure leaves
     * the stored catalogue as it was.
     */
    public void refreshCatalog() {
        JeppApi api = JeppApiProvider.getApi();

        api.getCategories().enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Response<CategoryResponse> response, Retrofit retrofit) {
                // Only a successful answer is written. An error status is dropped without a log
                // line, unlike a transport failure, which is logged.
                if (response.isSuccess()) {
                    response.body().doBulkInsert(getContentResolver());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                DebugLog.log("Categories not loaded: " + t);
            }
        });

        // Sent without waiting for the categories, so the subcategories may be stored first.
        api.getSubcategories().enqueue(new Callback<SubcategoryResponse>() {
            @Override
            public void onResponse(Response<SubcategoryResponse> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    response.body().doBulkInsert(getContentResolver());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                DebugLog.log("Subcategories not loaded: " + t);
            }
        });
    }
}
