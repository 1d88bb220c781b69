/*
 * Opens the list of profiles that follow one profile. Unlike the screens that override
 * readIntentExtras, open() puts every list setting into the intent itself: card layout, renderer,
 * title, path and empty and error texts. The title joins the follower count read from the given
 * profile map with the "followers" label.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.util.JsonUtil;

import com.google.gson.internal.LinkedTreeMap;

/**
 * The profiles that follow one profile (social "profile/<id>/followers"), one profile card each;
 * the title counts them from the profile the list was opened from.
 */
public class ProfileFollowersFragment extends GenericListFragment {

    /**
     * Profile 42 with a followers_count of 12 gives the path "profile/42/followers" and a title of
     * "12 " followed by the label. The count defaults to 0 when it cannot be read.
     */
    public static void open(AppCompatActivity activity, int profileId, LinkedTreeMap profile) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ProfileFollowersFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra("layout", R.layout.card_users_group);
        intent.putExtra("render", "group_list_users_item");
        intent.putExtra("titleScreen", JsonUtil.getInt(profile, "followers_count", 0) + " " + activity.getString(R.string.followers));
        intent.putExtra("webViewUrl", "profile/" + profileId + "/followers");
        intent.putExtra("text_empty", activity.getString(R.string.text_no_followers));
        intent.putExtra("text_error", activity.getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_profile_followers;
    }
}
