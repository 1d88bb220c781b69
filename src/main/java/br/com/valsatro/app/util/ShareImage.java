/*
 * An AsyncTask. doInBackground downloads the image, stamps it, writes it to a cache file and
 * returns a content Uri, or null on any failure. onPostExecute, back on the main thread, turns
 * that Uri into a send intent, or into an error toast when it is null. One instance runs once, and
 * the activity it holds must outlive the task.
 */
package br.com.valsatro.app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.Meal;

/**
 * Shares a meal picture: downloads it, writes the calories, the meal and the date on it with the
 * logo (WaterMark.mark), and hands it to the share sheet, or straight to Instagram.
 */
public class ShareImage extends AsyncTask<Void, Void, Uri> {

    /**
     * With setPackage, the send intent targets only this app instead of opening a chooser.
     */
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    private final AppCompatActivity activity;
    private final String mealName;
    private final Date date;
    private final String caption;
    private final String image;
    private final boolean instagram;

    public ShareImage(AppCompatActivity activity, Meal meal, LinkedTreeMap feedItem, String caption, String image, boolean instagram) {
        this(activity, meal.getTitle(), JsonUtil.getDate(feedItem, "date"), caption, image, instagram);
    }

    public ShareImage(AppCompatActivity activity, String mealName, Date date, String caption, String image, boolean instagram) {
        this.activity = activity;
        this.mealName = mealName;
        // A missing date, for example a feed item without a parseable "date", falls back to the
        // current moment.
        this.date = date == null ? new Date() : date;
        this.caption = caption;
        this.image = image;
        this.instagram = instagram;
    }

    @Override
    protected Uri doInBackground(Void... voids) {
        // An absent image skips the download; onPostExecute then shows the error toast.
        if (image == null || image.isEmpty()) {
            return null;
        }
        try {
            // Picasso's get() blocks until the download finishes, so it is called here, off the
            // main thread.
            Bitmap photo = Picasso.get().load(image).get();
            // The date is printed in the device's short date style.
            Bitmap marked = WaterMark.mark(photo, caption, mealName, DateFormat.getDateInstance(DateFormat.SHORT).format(date));
            File directory = new File(activity.getCacheDir(), "images");
            directory.mkdirs();
            // The file name is fixed, so each share overwrites the previous picture.
            File file = new File(directory, "shared_meal.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                marked.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return FileProvider.getUriForFile(activity, activity.getString(R.string.provider_authorities), file);
        } catch (IOException | RuntimeException e) {
            Log.e("TN-Share", "share image " + image, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        // The task can end after the user has left the screen; nothing is shown then.
        if (activity.isFinishing()) {
            return;
        }
        if (uri == null) {
            Toast.makeText(activity, R.string.share_image_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        // Without this grant, the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (instagram) {
            intent.setPackage(INSTAGRAM_PACKAGE);
            // A null result means Instagram is not installed, so a toast is shown instead of
            // starting an intent nothing can handle.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                Toast.makeText(activity, R.string.has_no_application_to_share, Toast.LENGTH_SHORT).show();
                return;
            }
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with___)));
        }
    }
}
