/*
 * Creates a new message, held as a Job, and posts it. The draft is read through getJob, and photo
 * files are set through setImages. When a token arrives, onToken posts the job to the private or
 * the public endpoint, chosen by what, behind a modal progress dialog. Any photos are rotated by
 * their EXIF orientation, compressed to JPEG off the main thread and uploaded for the new job id,
 * and their rows are written locally. onJobPosted then saves the job and its categories and
 * finishes the screen; while jobCall is set, onToken ignores further tokens.
 */
package nl.sollerex.jepp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import nl.sollerex.jepp.AppUtils;
import nl.sollerex.jepp.R;
import nl.sollerex.jepp.account.AccountHelper;
import nl.sollerex.jepp.api.JeppApi;
import nl.sollerex.jepp.api.JeppApiProvider;
import nl.sollerex.jepp.api.response.BaseList;
import nl.sollerex.jepp.content.JeppContentProvider;
import nl.sollerex.jepp.fragment.MessageCreateFragment;
import nl.sollerex.jepp.model.Job;
import nl.sollerex.jepp.sync.SyncAdapter;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MessageCreateActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.content_main)
    RelativeLayout mContentMain;

    /**
     * The draft job, created empty in onCreate if none is set; it is saved and restored together
     * with the two image files.
     */
    Job mJob;

    /**
     * Photo files to upload after the job is posted. Either may be null, and when both are null no
     * upload happens.
     */
    File mImage1;

    File mImage2;

    private JeppApi api;
    private ProgressDialog progressDialog;
    /**
     * Set from posting until the job post fails, or until the job post succeeds without photos, or
     * until the photo upload answers.
     */
    private Call<Job> jobCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // app_bar_main serves as the whole layout; the bind must run before setSupportActionBar
        // reads mToolbar.
        setContentView(R.layout.app_bar_main);
        ButterKnife.bind(this);

        api = JeppApiProvider.getApi();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow; onOptionsItemSelected finishes the screen when it is pressed.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start: after recreation the fragment manager brings the fragment back
        // itself, and adding it again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.content_main) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_main, new MessageCreateFragment())
                    .commit();
        }

        // Keeps a job that is already set, such as one restored from saved state.
        if (mJob == null) {
            mJob = new Job();
        }
    }

    public Job getJob() {
        return mJob;
    }

    /**
     * Either argument may be null; the files are read only when the job post succeeds.
     */
    public void setImages(File image1, File image2) {
        mImage1 = image1;
        mImage2 = image2;
    }

    @Override
    public void onToken(String token, int what) {

        if (jobCall == null) {
            // The dialog cannot be cancelled, so the user waits for the post; onJobPosted and the
            // error paths dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.title_new_message);
            progressDialog.setMessage(getString(R.string.loading_new_message));
            progressDialog.show();

            // what picks the endpoint: 0 posts a private job, 1 a public one.
            if (what == 0) {
                jobCall = api.postPrivateJob(AppUtils.tokenHeader(token), mJob);
            } else if (what == 1) {
                jobCall = api.postPublicJob(AppUtils.tokenHeader(token), mJob);
            }
            jobCall.enqueue(new Callback<Job>() {
                @Override
                public void onResponse(final Response<Job> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        // The job now exists on the server. Without photos it is finished at once;
                        // otherwise the photos are uploaded first and the dialog stays up.
                        if (mImage1 == null && mImage2 == null) {
                            onJobPosted(response);
                        } else {
                            uploadImages(response, mImage1, mImage2);
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(MessageCreateActivity.this, R.string.message_post_error,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Cleared so a later token can post again, except while the images upload:
                    // the upload clears it when it ends.
                    if (!response.isSuccess() || mImage1 == null && mImage2 == null) {
                        jobCall = null;
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure ends the post, so a later token can try again.
                    jobCall = null;
                    Toast.makeText(MessageCreateActivity.this, R.string.message_post_error,
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void uploadImages(final Response<Job> jobResponse, final File image1,
            final File image2) {
        // Decoding and compressing run in doInBackground, off the main thread; onPostExecute runs
        // on the main thread and enqueues the upload.
        new AsyncTask<Void, Void, RequestBody[]>() {

            @Override
            protected RequestBody[] doInBackground(Void... params) {
                // A body stays null when its file is null. Any exception while preparing leaves
                // the remaining bodies null too, and the exception is only printed.
                RequestBody photoBody1 = null, photoBody2 = null;
                try {

                    if (image1 != null) {
                        Bitmap bitmapLogo = loadRotatedBitmap(image1);

                        ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
                        // Compresses to JPEG at quality 70 in memory; those bytes become the
                        // request body.
                        bitmapLogo.compress(Bitmap.CompressFormat.JPEG, 70, streamLogo);
                        photoBody1 =
                                RequestBody.create(
                                        MediaType.parse("image/jpeg"), streamLogo.toByteArray());
                    }

                    if (image2 != null) {
                        Bitmap bitmapLogo = loadRotatedBitmap(image2);

                        ByteArrayOutputStream streamLogo = new ByteArrayOutputStream();
                        bitmapLogo.compress(Bitmap.CompressFormat.JPEG, 70, streamLogo);
                        photoBody2 =
                                RequestBody.create(
                                        MediaType.parse("image/jpeg"), streamLogo.toByteArray());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Index 0 always holds image1's body and index 1 image2's, even when one of them
                // is null.
                return new RequestBody[] {photoBody1, photoBody2};
            }

            // The first pass sets inJustDecodeBounds, which only reads width and height into opts
            // without allocating pixels; the second pass decodes the full image with default
            // options.
            private Bitmap loadRotatedBitmap(File file) throws IOException {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);

                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                // A missing orientation tag counts as normal.
                int orientation =
                        orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                // Only the three rotation values change the angle; any other orientation, such as
                // a mirrored one, leaves it at 0.
                int rotationAngle = 0;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotationAngle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotationAngle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotationAngle = 270;
                }

                Matrix matrix = new Matrix();
                // Rotates about the image centre. createBitmap applies the rotation over the full
                // decoded size with filtering, so a 4000 x 3000 photo tagged ROTATE_90 comes out
                // 3000 x 4000.
                matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2,
                        (float) bitmap.getHeight() / 2);
                return Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix,
                        true);
            }

            @Override
            protected void onPostExecute(RequestBody[] requestBodies) {
                super.onPostExecute(requestBodies);

                // Uploads with the account's cached token, read through peekAuthToken, rather than
                // the token onToken received.
                Account account = AccountHelper.getAccount(MessageCreateActivity.this);
                if (account != null) {
                    AccountManager accountManager = AccountManager.get(MessageCreateActivity.this);
                    String token =
                            accountManager.peekAuthToken(account,
                                    "nl.sollerex.jepp.auth-token.type");

                    Call<BaseList<Job.Photo>> photoCall = null;
                    // The call is chosen by which files were given, not by whether their bodies
                    // were built; the count argument is 2 with both files and 1 with one.
                    if (image1 != null && image2 != null) {
                        final RequestBody photoBody1 = requestBodies[0];
                        final RequestBody photoBody2 = requestBodies[1];
                        photoCall =
                                api.postJobImages(AppUtils.tokenHeader(token),
                                        jobResponse.body().id, 2, photoBody1, photoBody2);
                    } else if (image1 != null) {
                        final RequestBody photoBody1 = requestBodies[0];
                        photoCall =
                                api.postJobImages(AppUtils.tokenHeader(token),
                                        jobResponse.body().id, 1, photoBody1);
                    } else if (image2 != null) {
                        final RequestBody photoBody2 = requestBodies[1];
                        photoCall =
                                api.postJobImages(AppUtils.tokenHeader(token),
                                        jobResponse.body().id, 1, photoBody2);
                    }

                    if (photoCall != null) {
                        photoCall.enqueue(new Callback<BaseList<Job.Photo>>() {
                            @Override
                            public void onResponse(Response<BaseList<Job.Photo>> response,
                                    Retrofit retrofit) {
                                // Cleared on any answer, so a new post can start.
                                jobCall = null;
                                try {
                                    if (response.isSuccess()) {
                                        // Sync photos by apply job photo operations
                                        Job job = new Job();
                                        job.id = jobResponse.body().id;
                                        job.photos = response.body().results;
                                        // Applies, as one batch, the photo operations for a Job
                                        // that carries only the server id and the returned photos,
                                        // then notifies vJobUri so that observers reload.
                                        getContentResolver()
                                                .applyBatch("nl.sollerex.jepp",
                                                        SyncAdapter.jobPhotoOperations(job));
                                        getContentResolver()
                                                .notifyChange(JeppContentProvider.vJobUri, null,
                                                        false);

                                        onJobPosted(jobResponse);
                                    } else {
                                        // The upload was rejected but the job itself is already
                                        // posted; the screen stays open with an error toast.
                                        Toast.makeText(MessageCreateActivity.this,
                                                R.string.message_post_error, Toast.LENGTH_SHORT)
                                                .show();
                                        progressDialog.dismiss();
                                    }
                                } catch (RemoteException | OperationApplicationException e) {
                                    e.printStackTrace();
                                    // The job and its photos are on the server; the next sync
                                    // brings the photo rows.
                                    onJobPosted(jobResponse);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                jobCall = null;
                                Toast.makeText(MessageCreateActivity.this,
                                        R.string.message_post_error, Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }.execute();
    }

    private void onJobPosted(Response<Job> jobResponse) {
        // finish only marks the activity to close; the local save below still runs in this call.
        progressDialog.dismiss();
        Toast.makeText(MessageCreateActivity.this, R.string.message_posted, Toast.LENGTH_SHORT)
                .show();
        finish();

        // Save to database
        ContentValues values = jobResponse.body().getValues();
        // Stored in whole seconds, e.g. 1234567 ms becomes 1234.
        values.put("date_last_seen", System.currentTimeMillis() / 1000);
        // The job row is inserted asynchronously, while its category rows are applied
        // synchronously right after; a failure there is only printed.
        InsertHandler handler = new InsertHandler(getContentResolver());
        handler.startInsert(0, null, JeppContentProvider.jobUri, values);

        try {
            getContentResolver().applyBatch("nl.sollerex.jepp",
                    SyncAdapter.jobCategoryOperations(jobResponse.body()));
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        // An error closes the screen.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) item closes the screen; any other item goes to the superclass.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Inserts through AsyncQueryHandler and, once an insert completes, notifies vJobUri so job
     * views refresh. The class is static, and it keeps the resolver only through a weak reference.
     */
    static class InsertHandler extends AsyncQueryHandler {

        WeakReference<ContentResolver> resolverRef;

        public InsertHandler(ContentResolver resolver) {
            super(resolver);
            resolverRef = new WeakReference<>(resolver);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);

            // If the resolver has already been collected, no notification is sent.
            ContentResolver resolver = resolverRef.get();
            if (resolver != null) {
                resolver.notifyChange(JeppContentProvider.vJobUri, null, false);
            }
        }
    }
}
