/*
 * Runs the app's account sync. onPerformSync first uploads the push registration id, then,
 * depending on the "what" extra, pulls contacts, jobs and replies from the API into the content
 * provider. Each pull sends the last stored sync time for its type, writes the returned rows,
 * deletes the ids the server lists, stores the new sync time and notifies observers. Every network
 * step reads the cached auth token. On a 403 it invalidates that token through refreshAuthToken
 * and calls itself once more with isRetry set, so there is at most one retry. The static request
 * helpers queue syncs that choose the branch.
 */
package nl.sollerex.jepp.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.ArrayList;

import nl.sollerex.jepp.BadgeUpdater;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseList;
import nl.sollerex.jepp.api.response.BaseObject;
import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.DebugLog;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.gcm.GcmUtils;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.model.Reply;
import nl.sollerex.jepp.model.User;

import retrofit.Call;
import retrofit.Response;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Obtained once in the constructor; every sync step peeks its cached token here, and
     * refreshAuthToken invalidates and replaces it.
     */
    public AccountManager accountManager;
    public JeppApi api;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        accountManager = AccountManager.get(context);

        api = JeppApiProvider.getApi();
    }

    /**
     * Queues an expedited, manual sync for the "nl.sollerex.jepp" authority with "what" set to 0,
     * which onPerformSync maps to contacts, jobs and replies. The manual flag makes the framework
     * ignore backoff and sync settings, so it runs even when automatic sync is off.
     */
    public static void requestFullSync(Account account) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putInt("what", 0);
        ContentResolver.requestSync(account, "nl.sollerex.jepp", bundle);
    }

    /**
     * Same request with "what" set to 1, so only replies are pulled.
     */
    public static void requestRepliesSync(Account account) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putInt("what", 1);
        ContentResolver.requestSync(account, "nl.sollerex.jepp", bundle);
    }

    /**
     * With "what" set to 2 the switch does nothing, so the only work is the push token upload that
     * onPerformSync runs before the switch.
     */
    public static void requestPendingSync(Account account) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putInt("what", 2);
        ContentResolver.requestSync(account, "nl.sollerex.jepp", bundle);
    }

    /**
     * Runs on the framework's sync thread, so the blocking calls below are allowed. Adds the row
     * counts returned by each pull into syncResult; a pull that fails returns 0 and does not stop
     * the later ones. For example, 3 contacts, 0 jobs after a failure and 5 replies give
     * numEntries 8.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        int numEntries = 0;

        DebugLog.log("onPerformSync: "+extras.toString());

        // Runs before the switch for every request, including "what" 2; its failures are only
        // printed.
        uploadPushToken(account, false);

        // The helpers above always add this extra; a request without it takes the full path in the
        // else branch.
        if (extras.containsKey("what")) {
            switch (extras.getInt("what")) {
                case 0: // sync all
                    numEntries += syncContacts(account, provider, false);
                    numEntries += syncJobs(account, provider, false);
                    numEntries += syncReplies(account, provider, false);
                    break;
                case 1: // sync replies only
                    numEntries += syncReplies(account, provider, false);
                    break;
                case 2:
                    break;
            }
        } else {
            numEntries += syncContacts(account, provider, false);
            numEntries += syncJobs(account, provider, false);
            numEntries += syncReplies(account, provider, false);
        }

        syncResult.stats.numEntries = numEntries;

        // The badge is refreshed after every sync, even when all pulls returned 0.
        BadgeUpdater.updateBadge(getContext());
    }

    /**
     * Pulls contacts changed since the stored "contacts" time and returns the number of users
     * received. It returns 0 when no token is cached, the body reports no success, the call fails,
     * or a 403 repeats on the retry. peekAuthToken never blocks or prompts, so a missing token
     * simply skips this step.
     */
    private int syncContacts(Account account, ContentProviderClient provider, boolean isRetry) {
        String authToken = accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type");
        if (authToken != null) {
            final Call<BaseList<User>> getContactsCall = api.getContacts(
                    AppUtils.tokenHeader(authToken),
                    SyncPreferences.getSyncTime(getContext(), "contacts")
            );

            try {
                Response<BaseList<User>> response = getContactsCall.execute();

                // isSuccess covers only 2xx codes, so the body's own success flag is checked too;
                // a false flag falls through to return 0 without saving a sync time.
                if (response.isSuccess()) {
                    if (response.body().success) {
                        BaseList<User> baseList = response.body();
                        ContentValues[] contentValues = new ContentValues[baseList.results.length];
                        ArrayList<ContentProviderOperation> contentOperations = new ArrayList<>();

                        // Each user yields one row for the user table plus a delete-then-insert
                        // batch for its categories.
                        for (int i = 0; i < contentValues.length; i++) {
                            contentValues[i] = baseList.results[i].getContentValues();
                            contentOperations.addAll(contactOperations(baseList.results[i]));
                        }
                        // add the received data to the content provider
                        provider.bulkInsert(JeppContentProvider.userUri, contentValues);
                        // Applied after bulkInsert, so category rows are written after the user
                        // rows. Operations run in list order, so each user's delete comes before
                        // its inserts.
                        provider.applyBatch(contentOperations);

                        // The prefixed ids are joined with OR into one selection; if the prefixing
                        // yields "_id=4" and "_id=7", the delete runs with "_id=4 OR _id=7".
                        if (baseList.deleteIds != null && baseList.deleteIds.length > 0) {
                            final String[] deleteStrings = AppUtils.prefixLongs("_id=", baseList.deleteIds);
                            final String deleteSelection = Joiner.on(" OR ").join(deleteStrings);
                            provider.delete(JeppContentProvider.userUri, deleteSelection, null);
                        }

                        // Saved only after all writes succeed; an exception above skips this, so
                        // the next sync asks again from the old time.
                        SyncPreferences.setSyncTime(getContext(), "contacts", baseList.lastUpdate);
                        // syncToNetwork is false, so this local change does not itself request
                        // another sync.
                        getContext().getContentResolver().notifyChange(JeppContentProvider.userUri, null, false);

                        return baseList.results.length;
                    }
                } else {
                    // Any other error code, or a 403 on the retry, ends in return 0.
                    if (response.code() == 403 && !isRetry) {
                        // auth token was invalid, mark as invalid and try again with new one
                        refreshAuthToken(account, authToken);
                        // The recursive call peeks the token again; isRetry true blocks further
                        // recursion, so a second 403 returns 0.
                        return syncContacts(account, provider, true);
                    }
                }
            } catch (IOException| AuthenticatorException| OperationCanceledException| RemoteException| OperationApplicationException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Pulls jobs changed since the stored "jobs" time. Writes the job rows and replaces each job's
     * category and photo rows. Returns the job count, or 0 on the failure paths.
     */
    public int syncJobs(Account account, ContentProviderClient provider, boolean isRetry) {
        String authToken = accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type");
        if (authToken != null) {
            final Call<BaseList<Job>> getJobsCall = api.getJobs(
                    AppUtils.tokenHeader(authToken),
                    SyncPreferences.getSyncTime(getContext(), "jobs")
            );

            try {
                final Response<BaseList<Job>> response = getJobsCall.execute();

                if (response.isSuccess()) {
                    BaseList<Job> baseList = response.body();
                    ContentValues[] contentValues = new ContentValues[baseList.results.length];
                    ArrayList<ContentProviderOperation> categoriesContentOperations = new ArrayList<>();
                    ArrayList<ContentProviderOperation> photoContentOperations = new ArrayList<>();

                    for (int i = 0; i < baseList.results.length; i++) {
                        contentValues[i] = baseList.results[i].getValues();
                        categoriesContentOperations.addAll(jobCategoryOperations(baseList.results[i]));
                        photoContentOperations.addAll(jobPhotoOperations(baseList.results[i]));
                    }
                    // add the received data to the content provider
                    provider.bulkInsert(JeppContentProvider.jobUri, contentValues);
                    // Categories and photos go in two separate batches of per-job
                    // delete-then-insert pairs, both applied after the job rows are inserted.
                    provider.applyBatch(categoriesContentOperations);
                    provider.applyBatch(photoContentOperations);

                    // Same OR-joined delete as for contacts, on the job table.
                    if (baseList.deleteIds != null && baseList.deleteIds.length > 0) {
                        final String[] deleteStrings = AppUtils.prefixLongs("_id=", baseList.deleteIds);
                        final String deleteSelection = Joiner.on(" OR ").join(deleteStrings);
                        provider.delete(JeppContentProvider.jobUri, deleteSelection, null);
                    }

                    SyncPreferences.setSyncTime(getContext(), "jobs", baseList.lastUpdate);
                    // Observers of the job view URI are notified, not those of jobUri.
                    getContext().getContentResolver().notifyChange(JeppContentProvider.vJobUri, null, false);

                    return baseList.results.length;
                } else {
                    if (response.code() == 403 && !isRetry) {
                        // auth token was invalid, mark as invalid and try again with new one
                        refreshAuthToken(account, authToken);
                        return syncJobs(account, provider, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Pulls replies changed since the stored "replies" time. Replies have no child rows, so a
     * single bulk insert is enough. Returns the reply count, or 0 on the same failure paths.
     */
    public int syncReplies(Account account, ContentProviderClient provider, boolean isRetry) {
        String authToken = accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type");
        if (authToken != null) {
            Call<BaseList<Reply>> getRepliesCall = api.getReplies(
                    AppUtils.tokenHeader(authToken),
                    SyncPreferences.getSyncTime(getContext(), "replies")
            );

            try {
                Response<BaseList<Reply>> response = getRepliesCall.execute();
                if (response.isSuccess()) {
                    BaseList<Reply> baseList = response.body();
                    ContentValues[] contentValues = new ContentValues[baseList.results.length];

                    for (int i = 0; i < baseList.results.length; i++) {
                        contentValues[i] = baseList.results[i].getValues();
                    }
                    // add the received data to the content provider
                    provider.bulkInsert(JeppContentProvider.jobReplyUri, contentValues);

                    SyncPreferences.setSyncTime(getContext(), "replies", baseList.lastUpdate);
                    getContext().getContentResolver().notifyChange(JeppContentProvider.jobReplyUri, null, false);
                    // The job view URI is notified as well as the reply URI.
                    getContext().getContentResolver().notifyChange(JeppContentProvider.vJobUri, null, false);

                    return baseList.results.length;
                } else {
                    if (response.code() == 403 && !isRetry) {
                        // auth token was invalid, mark as invalid and try again with new one
                        refreshAuthToken(account, authToken);
                        return syncReplies(account, provider, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Posts the push registration id from GcmUtils with the auth token, and skips the post when
     * either is missing. A success flag in the body marks the id as synched. A 403 refreshes the
     * token and triggers one retry. It returns nothing and only prints failures, so onPerformSync
     * continues either way.
     */
    public void uploadPushToken(Account account, boolean isRetry) {
        String authToken = accountManager.peekAuthToken(account, "nl.sollerex.jepp.auth-token.type");
        String pushToken = GcmUtils.getRegistrationId(getContext());
        if (authToken != null && !TextUtils.isEmpty(pushToken)) {
            try {
                final Call<BaseObject> postTokenCall = api.postToken(
                        AppUtils.tokenHeader(authToken),
                        pushToken
                );
                final Response<BaseObject> tokenResponse = postTokenCall.execute();
                if (tokenResponse.isSuccess()) {
                    if (tokenResponse.body().success) {
                        GcmUtils.setSynched(getContext(), true);
                    }
                } else {
                    if (tokenResponse.code() == 403 && !isRetry) {
                        // auth token was invalid, mark as invalid and try again with new one
                        refreshAuthToken(account, authToken);
                        uploadPushToken(account, true);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the batch that replaces one user's category rows: it deletes every row whose user_id
     * matches, then adds one insert per value set. The delete must come first, because a batch
     * applies in order and the reverse order would wipe the new rows. With no categories, the
     * batch is only the delete, which clears that user's rows.
     */
    public static ArrayList<ContentProviderOperation> contactOperations(User user) {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        contentProviderOperations.add(ContentProviderOperation.newDelete(JeppContentProvider.userCategoryUri)
            .withSelection("user_id="+user.id, null).build());

        for (ContentValues contentValues : user.getCategoryContentValues()) {
            contentProviderOperations.add(
                ContentProviderOperation.newInsert(JeppContentProvider.userCategoryUri)
                    .withValues(contentValues)
                    .build()
            );
        }

        return contentProviderOperations;
    }

    /**
     * Same replace pattern for a job's category rows, keyed by job_id.
     */
    public static ArrayList<ContentProviderOperation> jobCategoryOperations(Job job) {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        contentProviderOperations.add(ContentProviderOperation.newDelete(JeppContentProvider.jobCategoryUri)
                .withSelection("job_id="+job.id, null).build());

        for (ContentValues contentValues : job.getCategoriesValues()) {
            contentProviderOperations.add(
                    ContentProviderOperation.newInsert(JeppContentProvider.jobCategoryUri)
                            .withValues(contentValues)
                            .build()
            );
        }

        return contentProviderOperations;
    }

    /**
     * Same pattern for a job's photo rows, so photos absent from the server's list are removed
     * locally.
     */
    public static ArrayList<ContentProviderOperation> jobPhotoOperations(Job job) {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        contentProviderOperations.add(ContentProviderOperation.newDelete(JeppContentProvider.jobPhotoUri)
                .withSelection("job_id="+job.id, null).build());

        for (ContentValues contentValues : job.getPhotoValues()) {
            contentProviderOperations.add(
                    ContentProviderOperation.newInsert(JeppContentProvider.jobPhotoUri)
                            .withValues(contentValues)
                            .build()
            );
        }

        return contentProviderOperations;
    }

    /**
     * Invalidates the rejected token first so blockingGetAuthToken cannot hand back the same
     * cached value, then blocks until a new token arrives. It must therefore run off the main
     * thread, as sync does. Its exceptions propagate to the callers' catch blocks, and callers
     * peek the token again instead of using the returned value.
     */
    public String refreshAuthToken(Account account, String authToken) throws AuthenticatorException, OperationCanceledException, IOException {
        // auth token was invalid, mark as invalid and blocking get new token
        accountManager.invalidateAuthToken(account.type, authToken);
        return accountManager.blockingGetAuthToken(
                account,
                "nl.sollerex.jepp.auth-token.type",
                false
        );
    }
}
