package br.com.valsatro.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import br.com.valsatro.app.R;

/**
 * Picture helpers of the meal, profile and fasting screens: camera (result 22222), gallery (22223),
 * crop (UCrop, result UCrop.REQUEST_CROP = 69) and temporary files. A missing permission is asked
 * for first; the screen passes the answer to handleRequestPermissionsResult, which goes on.
 */
public class PhotoManagerUtil {

    public static final int GET_FROM_CAMERA = 22222;
    public static final int GET_FROM_GALLERY = 22223;
    public static final int CAMERA_PERMISSION_REQUEST = 231;
    public static final int FILES_PERMISSION_REQUEST = 232;

    private static final String TAG = "TN-Photo";

    /** Opens the camera; returns the path the photo will be written to, or null while permission is asked. */
    public static String getFromCamera(Activity activity) {
        if (!hasPermission(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return null;
        }
        File file = createTemporaryImage(activity.getCacheDir());
        Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.provider_authorities), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, GET_FROM_CAMERA);
        return file.getAbsolutePath();
    }

    public static void getFromGallery(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && !hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, FILES_PERMISSION_REQUEST);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_an_image)), GET_FROM_GALLERY);
    }

    /** Goes on with the camera or the gallery once its permission is granted; returns the camera path, else null. */
    public static String handleRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            return null;
        }
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            return getFromCamera(activity);
        }
        if (requestCode == FILES_PERMISSION_REQUEST) {
            getFromGallery(activity);
        }
        return null;
    }

    /** Crops [from] into [to] (at most width x height); with a fixed aspect ratio the frame keeps aspectX:aspectY. */
    public static void crop(Activity activity, String from, String to, int width, int height, boolean fixedAspectRatio, int aspectX, int aspectY) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(90);
        options.setFreeStyleCropEnabled(!fixedAspectRatio);
        UCrop uCrop = UCrop.of(Uri.fromFile(new File(from)), Uri.fromFile(new File(to)))
                .withMaxResultSize(width, height)
                .withOptions(options);
        if (fixedAspectRatio) {
            uCrop = uCrop.withAspectRatio(aspectX, aspectY);
        }
        uCrop.start(activity);
    }

    /** A new empty .jpg in the temporary folder (the app's cache on a device). */
    public static File createTemporaryImage() {
        return createTemporaryImage(null);
    }

    static File createTemporaryImage(File directory) {
        try {
            if (directory != null && !directory.exists()) {
                directory.mkdirs();
            }
            return File.createTempFile("capture", ".jpg", directory);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the bitmap as JPEG; on failure says so on the activity's screen, if any. */
    public static boolean saveBitmapToFile(final Activity activity, Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapToFile " + file, e);
            if (activity != null) {
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.error_saving_image, Toast.LENGTH_SHORT).show());
            }
            return false;
        }
    }

    /** Deletes a temporary file; false for an empty path or a file that is not there. */
    public static boolean deleteTemporaryImageFile(String path) {
        return path != null && !path.isEmpty() && new File(path).delete();
    }

    private static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
