/*
 * Binds one alert map from the feed onto a card view. It fills the title, body and button labels
 * through TNtextUtil, wires the two buttons, and loads an optional image with Picasso. Either
 * button records the alert id in preferences, sends an analytics event, posts an answer to
 * answerAlert asynchronously, and clears the alert from the feed adapter without waiting for the
 * reply. The success button also routes to the alert's uri when one is present. The image, frame
 * and progress views are used without null checks, so the layout must provide them.
 */
package br.com.valsatro.app.material.renderers;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.FeedFragment;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertRenderer {
    /**
     * Parameters are final so the anonymous click and load listeners can capture them.
     */
    public static void render (final AppCompatActivity activity, View renderView, final LinkedTreeMap alert, final FeedFragment.FeedCardAdapter feedCardAdapter) {
        TextView textTitle = (TextView) renderView.findViewById(R.id.text_title);
        TextView textAlert = (TextView) renderView.findViewById(R.id.text_alert);
        Button buttonSuccess = (Button) renderView.findViewById(R.id.button_success);
        Button buttonDismiss = (Button) renderView.findViewById(R.id.button_dismiss);
        ImageView imageView = (ImageView) renderView.findViewById(R.id.image_alert);
        final View progressBar = renderView.findViewById(R.id.progress_alert);
        final View imageFrame = renderView.findViewById(R.id.image_feed_frame);

        if (textTitle != null) {
            textTitle.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(alert, "titleScreen")));
        }
        if (textAlert != null) {
            textAlert.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(alert, "alert")));
        }
        if (buttonSuccess != null) {
            buttonSuccess.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(alert, "success_text")));
            buttonSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the button is clicked; a missing id yields 0, which is
                    // then stored, logged as "alert_0" and posted.
                    int idAlert = JsonUtil.getInt(alert, "id", 0);
                    LinkedTreeMap data = new LinkedTreeMap();
                    // This button posts the string "false" as the answer; the dismiss button posts
                    // "true".
                    data.put("answer", "false");

                    TNUtil.INSTANCE.setIdAnswerPreferences(idAlert);
                    AnalyticsEvents.sendEvent("answer", "alert_" + idAlert, "success");

                    // The Retrofit callback only logs the outcome; a failure is neither retried
                    // nor shown to the user.
                    ClientAPI.getSocialProtocol().answerAlert(idAlert, data, new Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("alert_answer", error.getMessage(), error);
                        }

                        @Override
                        public void success(LinkedTreeMap map, Response response) {
                            Log.d("alert_answer", "ok");
                        }
                    });
                    // Runs right after the request is queued rather than in its callback, so the
                    // card is cleared even when the request later fails.
                    feedCardAdapter.clearAlert();
                    // Routing happens only when "uri" has a value; the answer is sent and the
                    // alert is cleared either way.
                    if (JsonUtil.hasValue(alert, "uri")) {
                        RouTN.route(activity, JsonUtil.getString(alert, "uri"));
                    }
                }
            });
        }
        if (buttonDismiss != null) {
            buttonDismiss.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(alert, "dismiss_text")));
            buttonDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int idAlert = JsonUtil.getInt(alert, "id", 0);
                    LinkedTreeMap data = new LinkedTreeMap();
                    data.put("answer", "true");

                    TNUtil.INSTANCE.setIdAnswerPreferences(idAlert);
                    AnalyticsEvents.sendEvent("answer", "alert_" + idAlert, "dismiss");

                    ClientAPI.getSocialProtocol().answerAlert(idAlert, data, new Callback<LinkedTreeMap>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("alert_answer", error.getMessage(), error);
                        }

                        @Override
                        public void success(LinkedTreeMap map, Response response) {
                            Log.d("alert_answer", "ok");
                        }
                    });
                    feedCardAdapter.clearAlert();
                }
            });
        }

        String imageURI = JsonUtil.getString(alert, "image");
        // Only a null image value hides the image area; any non-null string goes to Picasso.
        if (imageURI != null) {
            // The spinner stays visible until Picasso reports success or error; both callbacks
            // hide it.
            progressBar.setVisibility(View.VISIBLE);
            Picasso.get().load(imageURI).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The image and its frame become visible at once, before the load finishes.
            imageView.setVisibility(View.VISIBLE);
            imageFrame.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
            imageFrame.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

    }
}
