/*
 * Lists the days of suggested menus for a diet at an energy reference. open() stores the diet, the
 * energy reference and, if a bundle is given, only its "preload" string. readIntentExtras builds
 * the path from those two values and turns paging off.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * The days of a diet's suggested menus at an energy reference; a day opens its meals.
 */
public class SuggestionDaysFragment extends GenericListFragment {

    /**
     * Unlike RecipesCategoryFragment, this copies only the preload string from the bundle and
     * drops everything else in it.
     */
    public static void open(AppCompatActivity activity, String diet, int energyReference, Bundle bundle) {
        Intent it = new Intent(activity, MainDrawerActivity.class);
        it.putExtra("fragment_key", "SuggestionDaysFragment");
        it.putExtra("internal_key", true);
        it.putExtra("diet", diet);
        it.putExtra("energyReference", energyReference);
        if (bundle != null) {
            it.putExtra("preload", bundle.getString("preload"));
        }
        activity.startActivity(it);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_suggestion_days;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        intent.putExtra("layout", R.layout.card_suggestion_day);
        intent.putExtra("render", "suggestion_day_item");
        intent.putExtra("titleScreen", getActivity().getString(R.string.menu_label_suggestions));
        // Diet "lowcarb" at 1800 gives "suggestions/lowcarb/1800". A missing energy reference
        // becomes 0, and a missing diet becomes the text "null".
        intent.putExtra("webViewUrl", "suggestions/" + intent.getStringExtra("diet") + "/"
                + intent.getIntExtra("energyReference", 0));
        intent.putExtra("text_empty", getString(R.string.no_suggeston_available_moment));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        // The days arrive in one response, so no further pages are requested.
        intent.putExtra("paginate", false);
    }
}
