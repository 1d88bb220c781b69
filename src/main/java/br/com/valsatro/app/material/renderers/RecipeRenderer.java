/*
 * Binds a single recipe card: image, description, ingredients as a dash list, indented steps,
 * serving size, nutrient values, and a click that opens "recipes/<id>" with the map preloaded
 * under "context". The multi-line text fields are split on newlines, and blank lines are dropped.
 */
package br.com.valsatro.app.material.renderers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.Nutrients;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Picasso;

public class RecipeRenderer {
    /**
     * Routes by the numeric "id", read as 0 when missing, e.g. "recipes/0"; the map travels as
     * JSON in the "preload" extra.
     */
    private static void onClickListenerStart(final AppCompatActivity activity, LinkedTreeMap trainingCategory) {
        Bundle extras = new Bundle();
        LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap>> container = new LinkedTreeMap<>();
        container.put("context", trainingCategory);
        extras.putString("preload", JsonUtil.toString(container));
        RouTN.route(activity, "recipes/" + JsonUtil.getInt(trainingCategory, "id", 0), extras);
    }

    public static void render(final AppCompatActivity activity, View view, final LinkedTreeMap trainingCategory) {
        ImageView imageview_training = view.findViewById(R.id.imageview_training);
        if (imageview_training != null) {
            Picasso.get()
                    .load(JsonUtil.getString(trainingCategory, "image"))
                    .fit()
                    .centerCrop()
                    .into(imageview_training);
        }

        TextView textview_training_name = view.findViewById(R.id.textview_training_name);
        if (textview_training_name != null) {
            textview_training_name.setText(TNtextUtil.Companion.setTNText("" + JsonUtil.getString(trainingCategory, "description", "")));
        }

        TextView ingredients = view.findViewById(R.id.ingredients);
        if (ingredients != null) {
            String text = "";
            // Each non-blank line becomes "- " plus the line plus a newline, so "egg\n\n milk"
            // gives "- egg\n-  milk\n". The blank test trims, but the line is kept untrimmed. A
            // missing field splits into nothing and leaves the text empty.
            String[] split = TextUtils.split(JsonUtil.getString(trainingCategory, "ingredients", ""), "\n");

            for (String line : split) {
                if (!line.trim().isEmpty()) {
                    text += "- " + line + "\n";
                }
            }

            ingredients.setText(TNtextUtil.Companion.setTNText(text));
        }

        TextView steps = view.findViewById(R.id.steps);
        if (steps != null) {
            String text = "";
            // Steps use the same filter as the ingredients but are indented by two spaces instead
            // of getting a dash.
            String[] split = TextUtils.split(JsonUtil.getString(trainingCategory, "steps", ""), "\n");

            for (String line : split) {
                if (!line.trim().isEmpty()) {
                    text += "  " + line + "\n";
                }
            }

            steps.setText(TNtextUtil.Companion.setTNText(text));
        }

        TextView serving = view.findViewById(R.id.serving);
        if (serving != null) {
            // Shows the servings value formatted by TNUtil.INSTANCE.formatFraction, default 1,
            // then a space and the "measure" text, which defaults to empty.
            serving.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatFraction(JsonUtil.getFloat(trainingCategory, "servings", 1)) + " " + JsonUtil.getString(trainingCategory, "measure", "")));
        }

        CardView card_training_start = view.findViewById(R.id.card_training_start);
        // The click passes this same map to onClickListenerStart.
        if (card_training_start != null) {
            card_training_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListenerStart(activity, trainingCategory);
                }
            });
        }

        // energy
        if (view.findViewById(R.id.energy_value) != null) {
            ((TextView) view.findViewById(R.id.energy_value)).setText(Math.round(JsonUtil.getFloat(trainingCategory, "energy", 0)) + "kcal");

            // Only energy_value is checked for presence; carb_value, carb_label_changer,
            // fiber_value, protein_value and fat_value are then used without null checks, so a
            // layout that has energy_value needs them all. Energy is rounded, e.g. 123.6 shows as
            // "124kcal". In total-carb mode the carbohydrate is rounded; otherwise the label is
            // switched to the carb_liquid string and the value comes from
            // Nutrients.HELPER.roundNutrients given carbohydrate and fiber.
            if (TNUtil.isModeTotalCarb()) {
                ((TextView) view.findViewById(R.id.carb_value)).setText(Math.round(JsonUtil.getFloat(trainingCategory, "carbohydrate", 0)) + "g");
            } else {
                ((TextView) view.findViewById(R.id.carb_label_changer)).setText(R.string.carb_liquid);
                ((TextView) view.findViewById(R.id.carb_value)).setText(Nutrients.HELPER.roundNutrients(JsonUtil.getFloat(trainingCategory, "carbohydrate", 0), JsonUtil.getFloat(trainingCategory, "fiber", 0)) + "g");
            }

            ((TextView) view.findViewById(R.id.fiber_value)).setText(Math.round(JsonUtil.getFloat(trainingCategory, "fiber", 0)) + "g");
            ((TextView) view.findViewById(R.id.protein_value)).setText(Math.round(JsonUtil.getFloat(trainingCategory, "protein", 0)) + "g");
            ((TextView) view.findViewById(R.id.fat_value)).setText(Math.round(JsonUtil.getFloat(trainingCategory, "fat", 0)) + "g");
        }
    }
}
