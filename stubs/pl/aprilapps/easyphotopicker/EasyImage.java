/*
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker is not served here), written from the app's
 * calls. openCamera(activity) and openChooser(fragment, title) reserve a file in the app's cache
 * dir; the first asks a camera app for a photo, the second starts a chooser for an image.
 * handleActivityResult writes the photo, or copies the picked image, into that file and hands it
 * to the callbacks. lastlyTakenButCanceledPhoto(context) gives the file reserved for a photo or pick
 * that was canceled, or null.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    private static final int REQUEST_PICK = 0x1E1A;
    private static final int REQUEST_CAMERA = 0x1E1B;
    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_FILE = "pending_file";

    public enum ImageSource {
        DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source);

        void onImagePicked(File imageFile, ImageSource source);

        void onCanceled(ImageSource source);
    }

    public static void openCamera(Activity activity) {
        reserveFile(activity);
        // No EXTRA_OUTPUT is passed, so the camera app returns only a small thumbnail in the
        // "data" extra; the real EasyImage has the full-size photo written to the file it
        // reserves.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    public static void openChooser(Fragment fragment, String title) {
        fragment.startActivityForResult(chooser(fragment.getActivity(), title), REQUEST_PICK);
    }

    public static File lastlyTakenButCanceledPhoto(Context context) {
        return pendingFile(context);
    }

    private static File pendingFile(Context context) {
        String path = prefs(context).getString(KEY_FILE, null);
        File file = path == null ? null : new File(path);
        return file != null && file.exists() ? file : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAMERA) {
            return;
        }
        ImageSource source = requestCode == REQUEST_CAMERA ? ImageSource.CAMERA : ImageSource.DOCUMENTS;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source);
            return;
        }
        try {
            File file = pendingFile(activity);
            if (file == null) {
                file = newFile(activity);
            }
            if (source == ImageSource.CAMERA) {
                // Asked for no file of its own, the camera app hands back its photo as a bitmap.
                Bitmap photo = data == null ? null : data.getParcelableExtra("data");
                if (photo == null) {
                    throw new IOException("No photo was taken");
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    throw new IOException("No image was picked");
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
            }
            prefs(activity).edit().remove(KEY_FILE).apply();
            callbacks.onImagePicked(file, source);
        } catch (IOException | SecurityException e) {
            callbacks.onImagePickerError(e, source);
        }
    }

    private static void reserveFile(Context context) {
        // A file left by an earlier canceled photo or pick is not wanted any more.
        File old = pendingFile(context);
        if (old != null) {
            old.delete();
        }
        try {
            prefs(context).edit().putString(KEY_FILE, newFile(context).getPath()).apply();
        } catch (IOException e) {
            prefs(context).edit().remove(KEY_FILE).apply();
        }
    }

    private static Intent chooser(Context context, String title) {
        reserveFile(context);
        // Offers only document and image pickers, while the real openChooser also lists camera
        // apps in the same chooser.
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
