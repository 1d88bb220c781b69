package br.com.valsatro.app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import br.com.valsatro.app.activity.cropper.CropperActivity;

/**
 * Picture helper bound to one screen: gallery pick (result 22223), the app's own cropper (result
 * 22224) and the files around them.
 */
public class PhotoManager {

    public static final int GET_FROM_CROPPER = 22224;

    private final Activity activity;

    public PhotoManager(Activity activity) {
        this.activity = activity;
    }

    public File createTemporaryImage() {
        return PhotoManagerUtil.createTemporaryImage(activity.getCacheDir());
    }

    /** A temporary picture other apps may read (sharing by file Uri). */
    public File createPublicTemporaryFile() {
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = activity.getFilesDir();
        }
        try {
            directory.mkdirs();
            return File.createTempFile("share", ".jpg", directory);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void saveBitmapToFile(Bitmap bitmap, File file) {
        PhotoManagerUtil.saveBitmapToFile(activity, bitmap, file);
    }

    public void getFromGallery() {
        PhotoManagerUtil.getFromGallery(activity);
    }

    /** Opens the cropper titled [title] to cut [from] into [to]. */
    public void crop(String title, String from, String to, boolean fixedAspectRatio) {
        Intent intent = new Intent(activity, CropperActivity.class);
        intent.putExtra(CropperActivity.TITLE, title == null ? "" : title);
        intent.putExtra(CropperActivity.FROM, from);
        intent.putExtra(CropperActivity.TO, to);
        intent.putExtra(CropperActivity.FIXED_ASPECT_RATIO, fixedAspectRatio);
        activity.startActivityForResult(intent, GET_FROM_CROPPER);
    }
}
