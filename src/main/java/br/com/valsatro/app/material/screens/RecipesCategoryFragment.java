/*
 * Lists the recipes of one diet and category. open() copies the caller's bundle and then sets the
 * diet, the category and the fragment keys. readIntentExtras builds the path from diet and
 * category, takes the title from the preload JSON, and turns paging off.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.util.JsonUtil;

/**
 * The recipes of one diet and category; a card opens the recipe. The title is the category's, from
 * the "preload" extra the category card sends ({"context": category}), else the category name.
 */
public class RecipesCategoryFragment extends GenericListFragment {

    private static final String DIET = "diet";
    private static final String CATEGORY = "category";

    /**
     * The bundle goes in first, so the keys set afterwards replace any with the same name that it
     * carries.
     */
    public static void open(AppCompatActivity activity, String diet, String category, Bundle bundle) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        if (bundle != null) intent.putExtras(bundle);
        intent.putExtra("fragment_key", "RecipesCategoryFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(DIET, diet);
        intent.putExtra(CATEGORY, category);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_recipes;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        String category = intent.getStringExtra(CATEGORY);
        // Reads the title under the context object of the preload JSON, with the raw category
        // string as the fallback when no title is found.
        String title = JsonUtil.getString(JsonUtil.getObject(JsonUtil.fromString(intent.getStringExtra(PRELOAD)), CONTEXT), "title", category);
        intent.putExtra(ITEM_LAYOUT, R.layout.card_recipe);
        intent.putExtra(ITEM_RENDER, "recipe");
        intent.putExtra(TITLE, title);
        // Diet "keto" and category "desserts" give "recipes/keto/desserts". A missing extra
        // appears as the text "null" in the path.
        intent.putExtra(URL, "recipes/" + intent.getStringExtra(DIET) + "/" + category);
        intent.putExtra(EMPTY_TEXT, getString(R.string.no_recipe_available_moment));
        intent.putExtra(ERROR_TEXT, getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        // The whole category arrives in one response, so no further pages are requested.
        intent.putExtra(PAGINATE, false);
    }
}
