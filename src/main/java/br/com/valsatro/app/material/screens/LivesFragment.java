/*
 * Web screen that loads a fixed lives page, using the app name as its screen id and a string
 * resource for the title and the offline message.
 */
package br.com.valsatro.app.material.screens;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public class LivesFragment extends WebViewFragment {

    @Override protected int getScreenId() { return R.string.app_name; }

    @Override protected String getWebViewUrl() { return "http://api.nutrition-app.example/lowcarb/lives"; }

    @Override protected String getScreenTitle() { return ValsaTroApplication.context.getString(R.string.lowcarb_lives); }


    @Override
    protected String getErrorOfflineMsg() {
        return getString(R.string.msg_offline_recipes);
    }
}
