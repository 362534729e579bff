/*
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker is not served here), written from the app's
 * calls; a(...) keeps the names the app uses only in that form. a(activity) and a(fragment, title)
 * reserve a file in the app's cache dir and start a chooser for an image; handleActivityResult
 * copies the picked image into that file and hands it to the callbacks. a(context) gives the file
 * reserved for a pick that was canceled, or null.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    private static final int REQUEST_PICK = 0x1E1A;
    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_FILE = "pending_file";

    public enum ImageSource {
        DOCUMENTS
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source);

        void onImagePicked(File imageFile, ImageSource source);

        void onCanceled(ImageSource source);
    }

    public static void a(Activity activity) {
        activity.startActivityForResult(chooser(activity, null), REQUEST_PICK);
    }

    public static void a(Fragment fragment, String title) {
        fragment.startActivityForResult(chooser(fragment.getActivity(), title), REQUEST_PICK);
    }

    public static File a(Context context) {
        return pendingFile(context);
    }

    private static File pendingFile(Context context) {
        String path = prefs(context).getString(KEY_FILE, null);
        File file = path == null ? null : new File(path);
        return file != null && file.exists() ? file : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(ImageSource.DOCUMENTS);
            return;
        }
        try {
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                throw new IOException("No image was picked");
            }
            File file = pendingFile(activity);
            if (file == null) {
                file = newFile(activity);
            }
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            prefs(activity).edit().remove(KEY_FILE).apply();
            callbacks.onImagePicked(file, ImageSource.DOCUMENTS);
        } catch (IOException | SecurityException e) {
            callbacks.onImagePickerError(e, ImageSource.DOCUMENTS);
        }
    }

    private static Intent chooser(Context context, String title) {
        // A file left by an earlier canceled pick is not wanted any more.
        File old = pendingFile(context);
        if (old != null) {
            old.delete();
        }
        try {
            prefs(context).edit().putString(KEY_FILE, newFile(context).getPath()).apply();
        } catch (IOException e) {
            prefs(context).edit().remove(KEY_FILE).apply();
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pick, title);
    }

    private static File newFile(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "picked_images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("image_", ".img", dir);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
