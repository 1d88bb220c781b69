package br.com.valsatro.app.material.renderers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.view.card.SuggestionCard;

import com.google.gson.internal.LinkedTreeMap;

/**
 * Binds a list card with the renderer its screen names by key (the "render" extras of the generic
 * list, the group discussions). A key without a renderer leaves the card as inflated.
 */
public class RendererMap {

    public static void renderFromName(String key, AppCompatActivity activity, View view, LinkedTreeMap data) {
        if (key == null) {
            return;
        }
        switch (key) {
            case "group_discussion_item":
                GroupMessageRenderer.render(activity, view, data);
                break;
            case "group_list_item":
                GroupRenderer.render(activity, view, data);
                break;
            case "group_list_users_item":
                GroupProfileRenderer.render(activity, view, data);
                break;
            case "recipe":
                RecipeRenderer.render(activity, view, data);
                break;
            case "recipe_category":
                RecipeCategoryRenderer.render(activity, view, data);
                break;
            case "training":
                TrainingRenderer.render(activity, view, data);
                break;
            case "notification_list_item":
                NotificationRenderer.render(activity, view, data);
                break;
            case "suggestion_meal_item":
                ((SuggestionCard) view).setupWithData(data);
                break;
            case "suggestion_day_item":
                ((TextView) view).setText(JsonUtil.getString(data, "title", ""));
                view.setOnClickListener(v -> RouTN.route(activity, JsonUtil.getString(data, "uri", "")));
                break;
        }
    }

    /**
     * The generic list also hands over its whole response as context; the cards bind from their
     * own data alone.
     */
    public static void renderFromName(String key, AppCompatActivity activity, View view, LinkedTreeMap data, LinkedTreeMap context) {
        renderFromName(key, activity, view, data);
    }
}
