/*
 * Lets the user crop and rotate an image loaded from a path given in the intent, then writes the
 * result as a JPEG to a second path. onCreate first copies the intent extras into fields through
 * setArguments, and only then configures the CropImageView, because the paths and the aspect ratio
 * come from those fields. When the crop button is pressed, the cropped bitmap is saved, either as
 * it is or reduced to a fixed width×height. The activity then finishes with RESULT_OK. If no
 * bitmap comes back, it shows a toast and finishes without setting a result. The toolbar title is
 * set twice: first to a resource string, then to the TITLE extra.
 */
package br.com.valsatro.app.activity.cropper;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.cropper.CropImageView;
import br.com.valsatro.app.util.TNtextUtil;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropperActivity extends ValsaTroBaseActivity {

    /**
     * These are the intent extra keys read by setArguments. FROM is the path passed to
     * setImagePath, and TO is the path that saveBitmapToFile overwrites.
     */
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String FIXED_ASPECT_RATIO = "aspect";
    public static final String ASPECT_RATIO_X = "aspectX";
    public static final String ASPECT_RATIO_Y = "aspectY";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String TITLE = "title";

    private boolean fixedAspectRatio;
    /**
     * These defaults give a 1:1 ratio until setArguments replaces them with the extras, or with
     * the same defaults when the extras are missing.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    private String from;
    private String to;
    /**
     * A value of 0 means no size was given. The crop click turns it into 500 or 600, but only on
     * the fixed-aspect path.
     */
    private int height = 0;
    private int width = 0;

    private static final int ROTATE_NINETY_DEGREES = 90;
    private static final int ROTATE_NINETY_DEGREES_NEGATIVE = -90;

    private CropImageView cropImageView = null;
    private Toolbar mToolbar;

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then overwrites the file at `to`
     * with those bytes. The file's Picasso cache entry is invalidated first, so later loads of
     * that path read the new image rather than a cached copy. Any IOException is logged and
     * rethrown as a RuntimeException, which ends the click handler.
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream baOutstream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baOutstream);

        byte[] inputData = baOutstream.toByteArray();

        File imageFile = new File(to);
        try {
            Picasso.get().invalidate(imageFile);
            FileOutputStream fOutstream = new FileOutputStream(imageFile);
            fOutstream.write(inputData);
            fOutstream.close();
        } catch (IOException e) {
            Log.e("TN-Error", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Must run before the CropImageView is configured in onCreate, since every setting below reads
     * these fields. Missing extras fall back to a free ratio, 1:1, and a size of 0.
     */
    private void setArguments() {

        Bundle extras = getIntent().getExtras();

        from = extras.getString(FROM);
        to = extras.getString(TO);
        fixedAspectRatio = extras.getBoolean(FIXED_ASPECT_RATIO, false);
        aspectRatioX = extras.getInt(ASPECT_RATIO_X, 1);
        aspectRatioY = extras.getInt(ASPECT_RATIO_Y, 1);

        height = extras.getInt(HEIGHT, 0);
        width = extras.getInt(WIDTH, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_cropper);

        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        setArguments();
        // This title is only a placeholder; the TITLE extra replaces it at the end of onCreate.
        setToolbarTitle(getString(R.string.menu_label_groups));

        cropImageView.setGuidelines(1);
        cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
        cropImageView.setFixedAspectRatio(fixedAspectRatio);
        cropImageView.setImagePath(from);
        cropImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final View buttonCrop = findViewById(R.id.button_crop);
        Log.e("TN-CROP", "buttonCrop: " + buttonCrop.toString());
        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropped = cropImageView
                        .getCroppedImage();
                if (cropped != null) {
                    // Example: with a fixed ratio and no WIDTH or HEIGHT extras, the crop is
                    // scaled and center-cropped into a 500×600 bitmap by extractThumbnail. The
                    // defaults are written back into the fields, so later clicks reuse them.
                    if (fixedAspectRatio) {
                        if (width == 0)
                            width = 500;
                        if (height == 0)
                            height = 600;
                        saveBitmapToFile(ThumbnailUtils.extractThumbnail(cropped, width, height));
                    } else {
                        saveBitmapToFile(cropped);
                    }

                    // Frees the cropped bitmap's pixels once it has been written; it must not be
                    // drawn or saved after this.
                    cropped.recycle();

                    setResult(RESULT_OK);
                    finish();
                } else {
                    // This path finishes without calling setResult, so the caller receives the
                    // default RESULT_CANCELED.
                    Toast.makeText(CropperActivity.this,
                            R.string.error_cut_image, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
        });

        View rotateRight = findViewById(R.id.button_rotate_right);
        // The rotate buttons may be absent from the layout, so each one is wired only if
        // findViewById returns it.
        if (rotateRight != null) {
            rotateRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
                }
            });
        }

        View rotateLeft = findViewById(R.id.button_rotate_left);
        if (rotateLeft != null) {
            rotateLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropImageView.rotateImage(ROTATE_NINETY_DEGREES_NEGATIVE);
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Replaces the placeholder title. An absent extra becomes "", which setToolbarTitle treats
        // as showing the right image.
        String actionBarTitle = getIntent().getExtras().getString(TITLE, "");
        setToolbarTitle(actionBarTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        // The up/home button closes the screen without setting a result.
        if (i == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        System.gc();
        super.onPause();
    }

    /**
     * Re-runs setupToolbar on every call, which rebinds mToolbar and the support action bar. An
     * empty title shows rightImage and any other title hides it; the text always goes through
     * TNtextUtil into the centered TextView, and the feed image is hidden.
     */
    public void setToolbarTitle(String title) {
        setupToolbar(true);

        TextView centerTitleToolbar = (TextView) mToolbar.findViewById(com.example.callrtc.R.id.centerTitleToolbar);
        ImageView rightImage = (ImageView) mToolbar.findViewById(R.id.rightImage);
        ImageView feedImage = (ImageView) mToolbar.findViewById(R.id.feedImage);
        if (title.isEmpty()) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.GONE);
        }
        centerTitleToolbar.setVisibility(View.VISIBLE);
        centerTitleToolbar.setText(TNtextUtil.Companion.setTNText(title));
        feedImage.setVisibility(View.GONE);
    }

    /**
     * Installs the layout's defaultToolbar as the support action bar and turns off its built-in
     * title, because setToolbarTitle writes the text into its own centered view. backButton only
     * switches the up arrow on or off.
     */
    public void setupToolbar(boolean backButton) {
        mToolbar = (Toolbar) findViewById(br.com.quarenex.sdk.R.id.defaultToolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        if (backButton) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

}
