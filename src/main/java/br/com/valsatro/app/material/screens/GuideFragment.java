/*
 * Opens the guide page as a WebViewFragment inside MainDrawerActivity. open() starts the drawer
 * activity with the fragment key. The overrides give the page address from the guide_url string,
 * the screen id and a title taken from the menu label.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * The content guide web page (route "guide": the "more" menu's content entry, the fasting tip).
 */
public class GuideFragment extends WebViewFragment {

    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "GuideFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_guide;
    }

    @Override
    protected String getWebViewUrl() {
        return getString(R.string.guide_url);
    }

    @Override
    protected String getScreenTitle() {
        // Read through the application context, so the title does not depend on the fragment being
        // attached.
        return ValsaTroApplication.context.getString(R.string.menu_label_guide);
    }
}
