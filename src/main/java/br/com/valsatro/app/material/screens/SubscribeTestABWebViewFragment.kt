/*
 * Shows a variant of the subscription page in a web view inside MainDrawerActivity and is opened
 * the same way as the onboarding screen. open stores an optional URL in the companion and starts
 * the activity with this fragment's name, and getWebViewUrl falls back to the drawer endpoint.
 * onCreateView logs the view event, marks the user as on the subscribe view and enables the
 * options menu, and onDestroy clears that mark. onViewCreated sets url, appends an intent anchor,
 * wires the offline refresh button, configures the web view and calls execute.
 */
package br.com.valsatro.app.material.screens

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.util.InappEventsHelper

class SubscribeTestABWebViewFragment : WebViewFragment() {

    override fun getScreenId(): Int {
        return R.string.screen_subscribe
    }

    override fun getScreenTitle(): String? {
        return ValsaTroApplication.context.getString(R.string.menu_label_low_carb_subscribe)
    }

    override fun getErrorOfflineMsg(): String {
        return getString(R.string.msg_plans_training_offline)
    }

    override fun getWebViewUrl(): String? {
        // URL lives in the companion, so the value from the last open call applies to every later
        // instance.
        return if (URL == null)
            "https://api.app.example/subscription/drawer"
        else
            URL
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        url = webViewUrl

        val context = activity!!

        context.title = getString(R.string.subscribe)

        val loadingView = this.view?.findViewById<View>(R.id.progressLoadingOffline)

        // Read from the host activity's intent; the activity must be attached here or the !!
        // throws.
        val args = activity!!.intent.extras
        if (args != null) {
            val anchor = args.getString("anchor")
            if (anchor != null)
                url = "$loadedUrl#$anchor"
        }

        (this.view?.findViewById<View>(R.id.imageRefreshOffline) as ImageView).setOnClickListener {
            execute()
        }

        // This local shadows the url property and re-reads webViewUrl, so the log shows the
        // configured URL without the anchor.
        val url = webViewUrl!!
        Log.d("debug", url)

        configWebView(this.view?.findViewById<View>(R.id.webViewTN) as WebView)

        execute()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Analytics.customEvent("Subscribe Viewed")
        InappEventsHelper.Static.userAlreadyOnSubscribeView()
        setHasOptionsMenu(true)

        // The inflated layout must provide the webViewTN and imageRefreshOffline views used in
        // onViewCreated.
        return inflater.inflate(R.layout.activity_webview, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        InappEventsHelper.Static.userIsNotOnSubscribeView()
    }

    companion object {
        val SUBSCRIBE_WEBVIEW_PARAM_FRAGMENT = "SubscribeTestABWebViewFragment"

        private var URL: String? = null

        fun open(activity: AppCompatActivity, intentBundle: Bundle?) {
            intentBundle?.let {
                // URL changes only when the key is present, and a null value under the key resets
                // it to the drawer endpoint.
                if (intentBundle.containsKey("webViewUrl")) {
                    URL = intentBundle["webViewUrl"] as String?
                }
            }

            val intent = Intent(activity, MainDrawerActivity::class.java).apply {
                putExtra("internal_key", true)
                putExtra("fragment_key", SUBSCRIBE_WEBVIEW_PARAM_FRAGMENT)
            }
            activity.startActivity(intent)

        }
    }
}
