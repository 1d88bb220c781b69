/*
 * Renders a notification card. It hands the nested "profile" object to ProfileRenderer with all
 * three flags false, then sets the alert text and the formatted "at" time. The header is tinted by
 * the "seen" flag, and tapping it routes to the notification's uri.
 */
package br.com.valsatro.app.material.renderers;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;

public class NotificationRenderer {
    public static void render (final AppCompatActivity activity, View renderView, final LinkedTreeMap notification) {
        // The nested object is passed to ProfileRenderer as returned, with no check of its own.
        LinkedTreeMap profile = JsonUtil.getObject(notification, "profile");

        ProfileRenderer.render(activity, renderView, profile, false, false, false);

        TextView textAlert = (TextView) renderView.findViewById(R.id.text_notification);
        if (textAlert != null) {
            textAlert.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(notification, "alert")));
        }
        TextView textAt = (TextView) renderView.findViewById(R.id.text_at);
        if (textAt != null) {
            // The "at" date is first formatted by TNUtil.dateTimeFormatLocalUser and then passed
            // through TNtextUtil like the other texts.
            textAt.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.dateTimeFormatLocalUser(JsonUtil.getDate(notification, "at"))));
        }

        View headerCard = renderView.findViewById(R.id.card_header_feed);
        if (headerCard != null) {
            // A missing "seen" key counts as unseen, so such notifications get the light primary
            // highlight.
            if (!JsonUtil.getBoolean(notification, "seen", false)) {
                setBackgroundColor(headerCard, activity.getResources().getColor(R.color.my_primary_light));
            } else {
                setBackgroundColor(headerCard, activity.getResources().getColor(R.color.card_background));
            }
            // The uri is read from the captured map each time the header is clicked, so the route
            // reflects the map's contents at that moment.
            headerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouTN.route(activity, JsonUtil.getString(notification, "uri"));
                }
            });
        }

    }
    private static void setBackgroundColor (View view, @ColorInt int color) {
        if (Build.VERSION.SDK_INT < 22) {
            view.setBackgroundColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
