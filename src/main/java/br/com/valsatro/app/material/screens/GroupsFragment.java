/*
 * Shows the user's groups through GenericListFragment. readIntentExtras writes the list settings
 * into the intent: card and search layouts, renderer key, title, the "groups" and "groups/search/"
 * paths, empty, error and no-match texts, and the menu. onCreateView logs a "Groups Viewed" event
 * and sets the toolbar title and the "groups" sell point before the base class builds the view.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

public class GroupsFragment extends GenericListFragment {

    /**
     * Only names the fragment; the list settings are added by readIntentExtras.
     */
    public static void open(AppCompatActivity context) {
        Intent intentMain = new Intent(context, MainDrawerActivity.class);
        intentMain.putExtra("fragment_key", "GroupsFragment");
        intentMain.putExtra("internal_key", true);
        context.startActivity(intentMain);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_groups;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.INSTANCE.customEvent("Groups Viewed");
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.menu_item_my_groups));
            ((MainDrawerActivity) getActivity()).showSellPoint("groups");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // break does not return, so the home item still reaches the superclass after
                // onBackPressed.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void readIntentExtras(Intent intent) {

        intent.putExtra("layout", R.layout.card_group);
        intent.putExtra("render", "group_list_item");
        intent.putExtra("titleScreen", getActivity().getString(R.string.menu_item_my_groups));
        intent.putExtra("webViewUrl", "groups");
        intent.putExtra("text_empty", getActivity().getString(R.string.text_help_add_group));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        intent.putExtra("layout_search", R.layout.card_group_search);
        intent.putExtra("search_url", "groups/search/");
        intent.putExtra("text_empty_search", getActivity().getString(R.string.found_no_group_by_that_name));
        intent.putExtra("layout_menu", R.menu.menu_groups);


    }


}
