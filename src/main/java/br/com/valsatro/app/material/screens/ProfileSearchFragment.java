/*
 * Sets up a people search over profiles. open() passes only the fragment keys; readIntentExtras
 * adds the list and search settings. These are the same card and renderer for results and search
 * items, the search hint and the empty-search text. The flag search_opened shows the search field
 * expanded at the start.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * People search of the feed: opens with the search field expanded; each query loads the social
 * "profile/search/<name>" (the bare path before anything is typed). Closing the search closes the
 * screen (GenericListFragment).
 */
public class ProfileSearchFragment extends GenericListFragment {

    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ProfileSearchFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_profile_search;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        // Both the list and its search rows use the same card layout and renderer, so results look
        // the same before and after typing.
        intent.putExtra("layout", R.layout.card_users_group);
        intent.putExtra("render", "group_list_users_item");
        intent.putExtra("titleScreen", getActivity().getString(R.string.search_people));
        // The starting path equals the search prefix, so the list opening with nothing typed loads
        // the bare "profile/search/". No plain "text_empty" is set; only the search variant is.
        intent.putExtra("webViewUrl", "profile/search/");
        intent.putExtra("search_url", "profile/search/");
        intent.putExtra("layout_search", R.layout.card_users_group);
        intent.putExtra("search_hint", getActivity().getString(R.string.search_people));
        intent.putExtra("search_opened", true);
        intent.putExtra("text_empty_search", getActivity().getString(R.string.found_no_profile_by_that_name));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
    }
}
