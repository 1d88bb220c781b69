package br.com.valsatro.app.material.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * The profiles that liked one feed post, shown through GenericListFragment with the settings that
 * open() puts in the intent extras; each row is a profile card.
 */
public class FeedDetailsLikesFragment extends GenericListFragment {

    public static void open(AppCompatActivity context, String feedHash) {
        Intent intentMain = new Intent(context, MainDrawerActivity.class);
        intentMain.putExtra("fragment_key", "FeedDetailsLikesFragment");
        intentMain.putExtra("internal_key", true);

        intentMain.putExtra(ITEM_LAYOUT, R.layout.card_users_group);
        intentMain.putExtra(ITEM_RENDER, "group_list_users_item");
        intentMain.putExtra(TITLE, context.getString(R.string.likes));
        intentMain.putExtra(URL, "feed/" + feedHash + "/likes");
        intentMain.putExtra(EMPTY_TEXT, context.getString(R.string.feed_no_likes_yet));
        context.startActivity(intentMain);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_feed_likes;
    }
}
