/*
 * Starts the message request in onCreateView and fills the image once the callback returns.
 * showImage moves that result onto the UI thread and hands it to Picasso. The spinner is hidden
 * when Picasso reports either outcome, or at once when there is no image to load, in which case
 * the error toast is shown.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.util.JsonUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * The picture of one group message on the whole screen. Only the message id comes in the intent
 * ("id"), so the message is fetched to learn its image.
 */
public class ImageFullScreenFragment extends ScreenFragment {

    public static void open(AppCompatActivity context, int messageId) {
        Intent intentMain = new Intent(context, MainDrawerActivity.class);
        intentMain.putExtra("fragment_key", "ImageFullScreenFragment");
        intentMain.putExtra("internal_key", true);
        intentMain.putExtra("id", messageId);
        context.startActivity(intentMain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_full_screen, container, false);
        final ImageView image = view.findViewById(R.id.image_full_screen);
        final View progress = view.findViewById(R.id.progress_full_screen);
        // A missing extra gives id 0, which is still requested.
        int messageId = getActivity().getIntent().getIntExtra("id", 0);

        ClientAPI.getUrlSocial("groups/messages/" + messageId, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure ends the same way as a message without an image: spinner
                // hidden, error toast shown.
                showImage(null, image, progress);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only a 200 answer is parsed; for any other code the body is closed unread and
                // result stays null.
                LinkedTreeMap result = response.code() == 200 ? JsonUtil.fromString(response.body().string()) : null;
                if (response.code() != 200) {
                    response.body().close();
                }
                // The image address is read from the message's "item" object.
                showImage(JsonUtil.getString(JsonUtil.getObject(result, "item"), "image"), image, progress);
            }
        });
        return view;
    }

    /** Runs on the UI thread; a missing image hides the spinner and says so. */
    private void showImage(final String url, final ImageView image, final View progress) {
        final Activity activity = getActivity();
        // The fragment may have been closed while the request ran; then there is no view to update
        // and the result is dropped.
        if (activity == null || !isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null and an empty address both count as missing, and Picasso is not asked to
                // load them.
                if (url == null || url.isEmpty()) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.error_loading_the_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner stays visible until Picasso reports success or failure.
                Picasso.get().load(url).into(image, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.error_loading_the_image, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_image_full_screen;
    }
}
