/*
 * Binds a recipe category card: an image, a title, and a click that opens the recipe list for the
 * category's diet and category. On click the category map is wrapped under "context" and passed as
 * a JSON string in the "preload" extra.
 */
package br.com.valsatro.app.material.renderers;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

public class RecipeCategoryRenderer {
    /**
     * The route is "recipes/<diet>/<category>", and a missing key becomes an empty segment; with
     * both missing it is "recipes//". The map itself goes under "context", serialized by
     * JsonUtil.toString.
     */
    private static void onClickListenerStart(final AppCompatActivity activity, LinkedTreeMap trainingCategory) {
        Bundle extras = new Bundle();
        LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap>> container = new LinkedTreeMap<>();
        container.put("context", trainingCategory);
        extras.putString("preload", JsonUtil.toString(container));
        RouTN.route(activity, "recipes/" + JsonUtil.getString(trainingCategory, "diet", "") + "/" + JsonUtil.getString(trainingCategory, "category", ""), extras);
    }

    /**
     * The image URL is passed through TNUtil.INSTANCE.shadownize before Picasso loads it. fit()
     * with centerCrop() scales the image to the view's measured bounds.
     */
    public static void render(final AppCompatActivity activity, View view, final LinkedTreeMap trainingCategory) {
        ImageView imageview_training = view.findViewById(R.id.imageview_training);
        if (imageview_training != null) {
            Picasso.get()
                    .load(TNUtil.INSTANCE.shadownize((JsonUtil.getString(trainingCategory, "image"))))
                    .fit()
                    .centerCrop()
                    .into(imageview_training);
        }

        TextView textview_training_name = view.findViewById(R.id.textview_training_name);
        if (textview_training_name != null) {
            // The title comes from "title", which defaults to the empty string.
            textview_training_name.setText(TNtextUtil.Companion.setTNText("" + JsonUtil.getString(trainingCategory, "title", "")));
        }

        CardView card_training_start = view.findViewById(R.id.card_training_start);
        // The click reuses the same map that render received, so it reflects the map's contents at
        // click time.
        if (card_training_start != null) {
            card_training_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListenerStart(activity, trainingCategory);
                }
            });
        }
    }
}
