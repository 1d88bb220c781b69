/*
 * Configures a WebViewFragment for menus; each override returns one string resource: the title,
 * the offline message, the page URL or the screen id.
 */
package br.com.valsatro.app.material.screens;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public class MenusFragment extends WebViewFragment {

    @Override
    protected String getScreenTitle() {
        // Reads the title through the context held by ValsaTroApplication, unlike the other
        // overrides, which use the fragment's own getString.
        return ValsaTroApplication.context.getString(R.string.menu_label_menus);
    }

    @Override
    protected String getErrorOfflineMsg() {
        return getString(R.string.msg_offline_menus);
    }

    @Override
    protected String getWebViewUrl() {
        return getString(R.string.menus_url);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_menus;
    }
}
