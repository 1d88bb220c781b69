/*
 * Recipe detail screen built on the generic list fragment. readIntentExtras fills the given intent
 * with the layout, renderer, texts and a per-recipe URL, and open starts the drawer activity with
 * the keys that select this fragment.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

public class RecipeFragment extends GenericListFragment {

    @Override
    protected int getScreenId() {
        return R.string.screen_recipe;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        intent.putExtra("layout", R.layout.card_recipe_details);
        intent.putExtra("render", "recipe");
        intent.putExtra("title", getActivity().getString(R.string.menu_label_recipes));
        // Reads the id that open stored in the host activity's intent; id 42 gives the path
        // recipes/42, and a missing id falls back to recipes/0.
        int id = getActivity().getIntent().getIntExtra("id", 0);
        intent.putExtra("url", "recipes/"+id);
        intent.putExtra("text_empty", getString(R.string.no_recipe_available_moment));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        intent.putExtra("paginate", false);
    }


    public static void open(AppCompatActivity activity, int id, Bundle intentBundle){
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "RecipeFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra("id", id);
        // Only the preload string is copied from the bundle; with a null bundle, no preload extra
        // is added.
        if(intentBundle != null) {
            String data = intentBundle.getString("preload");
            intent.putExtra("preload", data);
        }
        activity.startActivity(intent);
    }
}
