/*
 * Lists the suggested meals of one day for a diet at an energy reference. open() stores those
 * three values and the preload string. readIntentExtras builds the path, picks one of two headers
 * from the profile's diet type, adds a fixed footer and turns paging off.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.Profile;

/**
 * The meals suggested for one day of a diet's menus at an energy reference.
 */
public class SuggestionDetailsFragment extends GenericListFragment {

    /**
     * The day is kept as an int extra; the diet and preload are strings.
     */
    public static void open(AppCompatActivity activity, String diet, int energyReference, int day, Bundle bundle) {
        Intent it = new Intent(activity, MainDrawerActivity.class);
        it.putExtra("fragment_key", "SuggestionDetailsFragment");
        it.putExtra("internal_key", true);
        it.putExtra("diet", diet);
        it.putExtra("energyReference", energyReference);
        it.putExtra("day", day);
        if (bundle != null) {
            it.putExtra("preload", bundle.getString("preload"));
        }
        activity.startActivity(it);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_suggestion_details;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        // The header and footer each come as a layout plus the renderer name that fills it, and
        // these must be changed in pairs.
        intent.putExtra("layout", R.layout.card_suggestion_meal);
        intent.putExtra("render", "suggestion_meal_item");
        // Users not on low carb get the header that says so.
        if (Profile.getProfile().getDietType() != 1) {
            intent.putExtra("header", R.layout.card_suggestion_not_low_carb_header);
            intent.putExtra("render_header", "suggestion_meal_not_low_carb_header");
        } else {
            intent.putExtra("header", R.layout.card_suggestion_header);
            intent.putExtra("render_header", "suggestion_meal_header");
        }
        // The footer is the same whichever header was chosen.
        intent.putExtra("footer", R.layout.card_suggestion_footer);
        intent.putExtra("render_footer", "suggestion_meal_footer");
        intent.putExtra("titleScreen", getActivity().getString(R.string.menu_label_suggestions));
        // Diet "lowcarb", energy reference 1800 and day 3 give "suggestions/lowcarb/1800/3". A
        // missing number becomes 0.
        intent.putExtra("webViewUrl", "suggestions/" + intent.getStringExtra("diet") + "/"
                + intent.getIntExtra("energyReference", 0) + "/" + intent.getIntExtra("day", 0));
        intent.putExtra("text_empty", getString(R.string.no_suggeston_available_moment));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        intent.putExtra("paginate", false);
    }
}
