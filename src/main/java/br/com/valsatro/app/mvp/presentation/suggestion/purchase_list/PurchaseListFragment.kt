/*
 * Shows the suggestions' purchase list as a web page, giving WebViewFragment the address, screen
 * id, offline message and title it asks for.
 */
package br.com.valsatro.app.mvp.presentation.suggestion.purchase_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.screens.WebViewFragment

class PurchaseListFragment : WebViewFragment() {
    /**
     * The address is the API's base (debug_url when set, else root_url then api_url), then the fixed
     * purchase_list path.
     */
    override fun getWebViewUrl(): String = ClientAPI.getBaseUrl() + "/suggestions/purchase_list"
    /**
     * Returns a string resource id, not text, as the screen id.
     */
    override fun getScreenId(): Int = R.string.suggestion_list_bag
    override fun getErrorOfflineMsg(): String = getString(R.string.msg_offline_recipes)
    override fun getScreenTitle(): String = ValsaTroApplication.context.getString(R.string.menu_label_purchase_list)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Logged before the base class builds the view, so the event fires each time the
        // fragment's view is created, including when it is recreated.
        Analytics.customEvent("Purchase List Viewed")
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
