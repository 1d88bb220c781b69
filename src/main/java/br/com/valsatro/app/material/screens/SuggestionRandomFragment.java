/*
 * Configures a generic list screen of random meal suggestions by writing its settings into the
 * intent that readIntentExtras receives: item, header and footer layouts with their render names,
 * the request URL, messages and no paging. The URL uses the profile's energy as a whole number,
 * and the header is replaced when the diet type is not 1. open() starts MainDrawerActivity with
 * the details fragment key and passes on an optional "preload" string.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.Profile;

public class SuggestionRandomFragment extends GenericListFragment {

	public static void open(AppCompatActivity activity, Bundle bt) {
		Intent it = new Intent(activity, MainDrawerActivity.class);
		it.putExtra("fragment_key", "SuggestionDetailsFragment");
		it.putExtra("internal_key", true);


		// Without a bundle, no "preload" extra is sent.
		if(bt != null) {
			String data = bt.getString("preload");
			it.putExtra("preload", data);
		}

		activity.startActivity(it);
	}

	@Override
	protected int getScreenId() {
		return R.string.screen_suggestion_details;
	}

	@Override
	protected void readIntentExtras(Intent intent) {
		intent.putExtra("layout", R.layout.card_suggestion_meal);
		intent.putExtra("render", "suggestion_meal_item");

		intent.putExtra("header", R.layout.card_suggestion_header);
		intent.putExtra("render_header", "suggestion_meal_header");

		intent.putExtra("footer", R.layout.card_suggestion_footer);
		intent.putExtra("render_footer", "suggestion_meal_footer");

		intent.putExtra("context", getActivity().getIntent().getStringExtra("context"));
		intent.putExtra("title", getActivity().getString(R.string.menu_label_suggestions));

		// Casting to int drops the fraction, so an energy of 1850.7 gives
		// "suggestions/low_carb/1850/random".
		String url = "suggestions/low_carb/" + (int) Profile.getProfile().getEnergy() + "/random";

		Log.d("URL", "URL: " + url);
		intent.putExtra("url", url);
		intent.putExtra("text_empty", getString(R.string.no_suggeston_available_moment));
		intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
		intent.putExtra("paginate", false);

		// Must come after the header extras above, because it overwrites them for any diet type
		// other than 1.
		if(Profile.getProfile().getDietType() != 1){
			intent.putExtra("header", R.layout.card_suggestion_not_low_carb_header);
			intent.putExtra("render_header", "suggestion_meal_not_low_carb_header");
		}
	}
}
