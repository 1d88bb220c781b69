/*
 * Shows the subscription page in a web view hosted by MainDrawerActivity. open() may store a
 * custom address from the bundle's "webViewUrl" entry in a static field, then starts
 * MainDrawerActivity with extras naming this fragment. When the view is created, the URL is set,
 * an "anchor" extra from the host's intent is appended after "#", and the retry image and web view
 * are wired before execute() loads the page. Creating the view marks the user as on the subscribe
 * screen in InappEventsHelper, and onDestroy clears that mark.
 */
package br.com.valsatro.app.material.screens

import android.content.Intent
import android.os.Bundle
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

import timber.log.Timber

class SubscribeWebViewFragment : WebViewFragment() {
    override fun getErrorOfflineMsg(): String {
        return getString(R.string.msg_plans_training_offline)
    }

    override fun getScreenTitle(): String? {
        return ValsaTroApplication.context.getString(R.string.menu_label_low_carb_subscribe)
    }

    /**
     * Uses the address stored by open() when there is one, otherwise the built-in default
     * subscription address.
     */
    override fun getWebViewUrl(): String =
        if (URL != null) URL!! else "https://api.valsatro.com.br/subscription/drawer"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Analytics.customEvent("Subscribe Viewed")
        InappEventsHelper.userAlreadyOnSubscribeView()
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.activity_webview, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        InappEventsHelper.userIsNotOnSubscribeView()
    }

    override fun onResume() {
        // The cast assumes the host is MainDrawerActivity and throws ClassCastException under any
        // other activity.
        if (activity != null) {
            (activity as MainDrawerActivity).setToolbarBackTitle(getString(R.string.subscribe))
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUrl(webViewUrl)

        if (activity != null) {
            activity!!.setTitle(getString(R.string.subscribe))
        }

        val b = activity?.intent?.extras

        if (b != null) {
            val anchor = b.getString("anchor")
            if (anchor != null) {
                // Appends the anchor to loadedUrl as a fragment identifier, so an anchor "plans"
                // gives the same address ending in "#plans".
                setUrl("$loadedUrl#$anchor")
            }
        }


        // Tapping the offline refresh image calls execute() again to retry the load.
        getView()!!.findViewById<ImageView>(R.id.imageRefreshOffline).setOnClickListener(View.OnClickListener { execute() })


        Timber.tag("debug").d(webViewUrl)

        configWebView(getView()!!.findViewById<WebView>(R.id.webViewTN))
        execute()

    }

    override fun getScreenId(): Int =
        R.string.screen_subscribe

    companion object {

        // Replaces the default subscription URL when passed to open()
        private var URL: String? = null
        val SUBSCRIBE_WEBVIEW_PARAM_FRAGMENT = "SubscribeWebViewFragment"

        fun open(activity: AppCompatActivity, intentBundle: Bundle?) {

            // The static URL changes only when the key is present, so an address from an earlier
            // open() is kept by later calls that lack it.
            if (intentBundle != null && intentBundle.containsKey("webViewUrl")) {
                URL = intentBundle.get("webViewUrl") as String?
            }

            val it = Intent(activity, MainDrawerActivity::class.java)
            it.putExtra("internal_key", true)
            it.putExtra("fragment_key", SUBSCRIBE_WEBVIEW_PARAM_FRAGMENT)
            activity.startActivity(it)
        }
    }
}
