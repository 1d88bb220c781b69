/*
 * Shows the user's notifications as a list. open() starts the drawer activity with only the keys
 * that pick this fragment; readIntentExtras then writes the list's settings into the intent. Among
 * them are the card layout, the renderer name, the "notifications" path, the empty and error texts
 * and the menu.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * The user's notifications (GET notifications), one card each through NotificationRenderer; the
 * menu opens the notification settings.
 */
public class NotificationsFragment extends GenericListFragment {

    /**
     * Only the fragment key and the internal flag travel from the caller; everything else about
     * the list is added later in readIntentExtras.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "NotificationsFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_notifications;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guards the toolbar title only; the cast assumes the host is MainDrawerActivity, as
        // open() always starts.
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.notifications));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        // Uses getActivity() without a null check, so it must run while the fragment is attached.
        // The same keys would overwrite any values the caller put in the intent.
        intent.putExtra("layout", R.layout.card_notification);
        intent.putExtra("render", "notification_list_item");
        intent.putExtra("titleScreen", getActivity().getString(R.string.notifications));
        intent.putExtra("webViewUrl", "notifications");
        intent.putExtra("text_empty", getActivity().getString(R.string.text_no_notifications));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        intent.putExtra("layout_menu", R.menu.menu_notifications);
    }
}
