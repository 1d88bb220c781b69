/*
 * Fills one training card view from a Gson map of a training and wires its taps. render reads
 * fields such as webViewUrl, locked, image, author and duration from the map, chooses which detail
 * block and lock badge show, and loads images with Picasso. The lock badge, start button and whole
 * card each call onClickListenerStart with the same url, map and id. At tap time that handler
 * sends the user to the subscribe route, opens a link, or opens the native training screen with
 * the map preloaded.
 */
package br.com.valsatro.app.material.renderers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.CircleTransform;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

public class TrainingRenderer {

    /**
     * Shared by every card this class renders; each render overwrites it, so it holds
     * whichever key was rendered last.
     */
    private static String key = "";

    /**
     * Checks run in order. A locked training for a non-subscriber goes to the subscribe route,
     * tagged with origin workout_start, and stops there, so neither a link nor the training screen
     * opens. Otherwise a non-empty url opens outside the app when external is true, or in the
     * webview route when it is not. With no url, the whole map is sent as JSON under
     * preload.training to training/<id>; for example, id 42 gives the route training/42.
     */
    private static void onClickListenerStart(String url, AppCompatActivity activity, LinkedTreeMap training, int id) {
        // The click is logged before the lock check, so taps that end on the subscribe route are
        // counted too.
        Analytics.INSTANCE.logWorkoutItemClick(JsonUtil.getString(training, "key"));
        if(JsonUtil.getBoolean(training, "locked", false) && !BillingManager.userIsSubscriber()) {
            Bundle b = new Bundle();
            b.putString("PLG_PURCHASE_ORIGIN", "workout_start");
            RouTN.route(activity, "subscribe", b);
            return;
        }

        // A null url and an empty url both fall through to the native training screen.
        if(url != null && !url.equals("")) {
            if(JsonUtil.getBoolean(training, "external", false)) {
                activity.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url))
                );
            }
            else
                RouTN.route(activity, "webview/"+url);
        } else {
            Bundle b = new Bundle();
            LinkedTreeMap preload = new LinkedTreeMap();
            preload.put("training", training);
            b.putString("preload", JsonUtil.toString(preload));
            RouTN.route(activity, "training/"+id, b);
        }
    }

    public static void render(final AppCompatActivity activity, View v, final LinkedTreeMap training) {
        // Defaults to 0 when the map has no id. The value is captured by the three click listeners
        // below and ends up in the training route.
        int i = JsonUtil.getInt(training, "id", 0);
        RelativeLayout relativeDetailsDaysCalendar = (RelativeLayout) v.findViewById(R.id.relative_detaisl_days_calendar);
        RelativeLayout relativeDetailsDescription = (RelativeLayout) v.findViewById(R.id.relative_detaisl_description);
        TextView startBtn = (TextView) v.findViewById(R.id.card_training_start);
        ImageView imageviewBlock = (ImageView) v.findViewById(R.id.imageview_training_block);
        RelativeLayout relativeCardExercise =(RelativeLayout)v.findViewById(R.id.card_exercise);
        final String url = JsonUtil.getString(training, "webViewUrl");
        key = JsonUtil.getString(training, "key");

        // Any non-null url, including an empty one, selects the description block. Only a missing
        // url shows the days and duration calendar block.
        if(url != null) {

            relativeDetailsDaysCalendar.setVisibility(View.GONE);
            relativeDetailsDescription.setVisibility(View.VISIBLE);

        } else {
            relativeDetailsDaysCalendar.setVisibility(View.VISIBLE);
            relativeDetailsDescription.setVisibility(View.GONE);
        }


        // Uses the same locked-and-not-subscriber test as the tap handler. The badge therefore
        // shows when a tap, as of this render, would route to the subscription screen.
        if(JsonUtil.getBoolean(training, "locked", false) && !BillingManager.userIsSubscriber()) {
            imageviewBlock.setVisibility(View.VISIBLE);
        } else {
            imageviewBlock.setVisibility(View.GONE);
        }

        TextView description = (TextView)v.findViewById(R.id.textview_training_Description);

        if(description != null)
            description.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(training, "text")));

        if(imageviewBlock != null)
            imageviewBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrainingRenderer.onClickListenerStart(url, activity, training, i);
                }
            });

        if(startBtn != null) {
            // The cta text is set as a hint, not as text, with the localized start string passed
            // as the fallback when the map has no cta.
            startBtn.setHint(JsonUtil.getString(training, "cta", activity.getString(R.string.start)));
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrainingRenderer.onClickListenerStart(url, activity, training, i);
                }
            });
        }


            relativeCardExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingRenderer.onClickListenerStart(url, activity, training, i);
            }
        });

        ImageView mainImage = (ImageView) v.findViewById(R.id.imageview_training);
        if(mainImage != null) {
            Picasso.get()
                    .load(JsonUtil.getString(training, "image"))
                    .fit().centerCrop()
                    .into(mainImage);
        }

        TextView name = (TextView) v.findViewById(R.id.textview_training_name);
        if(name != null)
            name.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(training, "description")));

        ImageView authorImage = (ImageView)v.findViewById(R.id.imageview_author);
        if(authorImage != null)
            Picasso.get().load(JsonUtil.getString(training, "author_image"))
                    .transform(new CircleTransform())
                    .into(authorImage);

        TextView authorName = (TextView)v.findViewById(R.id.textview_author_name);
        if(authorName != null)
            authorName.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(training, "author")));


        TextView days = (TextView)v.findViewById(R.id.textview_training_day_details_days);
        if(days != null) {
            int totalDays = JsonUtil.getInt(training, "days", 0);
            // For example, days 21 with no days_label shows 21 followed by the localized days
            // string; a missing days value shows 0.
            days.setText(TNtextUtil.Companion.setTNText(totalDays+" "+JsonUtil.getString(training, "days_label", activity.getString(R.string.days))));
        }

        TextView averageDuration = (TextView)v.findViewById(R.id.textview_training_day_details_duration);
        if(averageDuration != null) {
            // average_duration is in seconds; shown rounded to minutes
            int duration = JsonUtil.getInt(training, "average_duration", 0);
            // The computed minutes are only the fallback passed for duration_label, so a label in
            // the map replaces them. For example, 1800 s gives 30 minutes, and 90 s gives 1.5,
            // which rounds to 2.
            averageDuration.setText(
                    TNtextUtil.Companion.setTNText(
                            JsonUtil.getString(
                                    training, "duration_label",  Math.round(duration/60f)+" "+activity.getString(R.string.minutes)
                            )
                    )
            );
        }
    }
}
