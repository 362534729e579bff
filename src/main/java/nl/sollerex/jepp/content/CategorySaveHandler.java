/*
 * Chains two asynchronous steps after an update started on this handler: onUpdateComplete starts a
 * delete of the user's user_category rows, and that delete's completion bulk-inserts the rows
 * built from the User object. The update's token, cookie and result are ignored, so the chain runs
 * even when the update changed nothing.
 */
package nl.sollerex.jepp.content;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import java.lang.ref.WeakReference;

import nl.sollerex.jepp.model.User;

public class CategorySaveHandler extends AsyncQueryHandler {
    /**
     * Asynchronous query handler that deletes all previous userCategory
     * fields for the current user. Then it re-inserts the new
     * values into the userCategory table.
     */

    WeakReference<ContentResolver> resolverRef;
    User user;

    @SuppressWarnings({"WeakerAccess"})
    public CategorySaveHandler(ContentResolver cr, User user) {
        super(cr);

        resolverRef = new WeakReference<ContentResolver>(cr);
        this.user = user;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        startDelete(0, null, JeppContentProvider.userCategoryUri,
                JeppContentProvider.UserCategory.USER_ID + "=" + user.id, null);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        // The weak reference lets the resolver be collected; if it has been, the old rows stay
        // deleted and nothing is inserted.
        ContentResolver resolver = resolverRef.get();

        if (resolver != null) {
            resolver.bulkInsert(JeppContentProvider.userCategoryUri, user.getCategoryContentValues());
        }

        resolverRef.clear();
    }
}
