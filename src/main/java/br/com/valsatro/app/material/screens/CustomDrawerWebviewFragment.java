/*
 * Configures the inherited web view screen for recipes. It supplies a title from the recipes menu
 * label, a recipes offline message, a screen id and a fixed start URL.
 */
package br.com.valsatro.app.material.screens;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public class CustomDrawerWebviewFragment extends WebViewFragment {

    @Override
    protected String getScreenTitle() {
        return ValsaTroApplication.context.getString(R.string.menu_label_recipes);
    }

    @Override
    protected String getErrorOfflineMsg() {
        return getString(R.string.msg_offline_recipes);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_recipes;
    }

    @Override
    protected String getWebViewUrl() {
        return "http://recipes.example/";
    }
}
