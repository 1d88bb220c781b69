/*
 * Lists the recipe categories. open() passes only the fragment keys, and readIntentExtras sets the
 * category card and renderer, the "recipes" path, the title and the texts. Paging is off, so the
 * list loads once.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * The recipe categories (a diet and a category each); a card opens the category's recipes.
 */
public class RecipesFragment extends GenericListFragment {

    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "RecipesFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_recipes;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        // The card is the category card, not the recipe card that RecipesCategoryFragment uses for
        // the recipes inside a category.
        intent.putExtra(ITEM_LAYOUT, R.layout.card_recipe_category);
        intent.putExtra(ITEM_RENDER, "recipe_category");
        intent.putExtra(TITLE, getString(R.string.menu_label_recipes));
        intent.putExtra(URL, "recipes");
        intent.putExtra(EMPTY_TEXT, getString(R.string.no_recipe_available_moment));
        intent.putExtra(ERROR_TEXT, getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        intent.putExtra(PAGINATE, false);
    }
}
