/*
 * Shows the subscription page in a web view hosted by MainDrawerActivity. open stores an optional
 * URL in the companion and starts MainDrawerActivity with extras naming this fragment, and
 * getWebViewUrl then returns that URL or the generate endpoint. onCreateView logs a view event and
 * marks the user as on the subscribe view, and onDestroy clears that mark. onViewCreated sets the
 * title, adds an anchor from the activity intent, wires the offline refresh button, configures the
 * web view and starts loading with execute. The close menu item and the back key route to other
 * screens.
 */
package br.com.valsatro.app.material.screens

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.InappEventsHelper

class SubscribeFromOnboarding : WebViewFragment() {

    private var closeBtn = false

    override fun getScreenId(): Int {
        return R.string.screen_subscribe
    }

    override fun getScreenTitle(): String? {
        return ValsaTroApplication.context.getString(R.string.menu_label_low_carb_subscribe)
    }

    override fun getErrorOfflineMsg(): String {
        return getString(R.string.msg_plans_training_offline)
    }

    /**
     * URL lives in the companion, so the value stored by the last open call is used by every later
     * instance until it is replaced.
     */
    override fun getWebViewUrl(): String? {
        val webUrl = if (URL == null) {
            "https://api.app.example/subscription/generate"
        } else {
            URL
        }
        return webUrl
    }

    override fun onBackPressed() {
        val url = webViewUrl

        // Back steps back inside the web view only when the configured URL contains this path;
        // otherwise it routes to the diary screen.
        if (url != null && url.contains("/avaliacao/programa")) {
            (view?.findViewById<View>(R.id.webViewTN) as WebView).goBack()
        } else {
            RouTN.route(appCompatActivity, "diary")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked and the close item never appears.
        setHasOptionsMenu(true)

        url = url
        if(activity != null)
            activity!!.title = getString(R.string.subscribe)

        // The anchor comes from the host activity's intent, not the fragment arguments; an anchor
        // "plans" sets url to loadedUrl followed by "#plans".
        val args = activity?.intent?.extras
        if(args != null){
            val anchor = args.getString("anchor")
            if(anchor != null)
                url = loadedUrl + "#$anchor"
        }

        (this.view?.findViewById<View>(R.id.imageRefreshOffline) as ImageView).setOnClickListener {
            execute()
        }

        Log.d("debug", url!!)

        configWebView(this.view?.findViewById<View>(R.id.webViewTN) as WebView)

        execute()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val menuItem = menu.add("close subscribe")
        menuItem.setIcon(R.drawable.vector_close)
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menuItem.setOnMenuItemClickListener {
            // Subscribers go to the new-subscriber onboarding route and everyone else goes to the
            // diary.
            if(BillingManager.userIsSubscriber()){
                RouTN.route(appCompatActivity, "onboarding/new_subscriber_mobile")
            } else {
                RouTN.route(appCompatActivity, "diary")
            }
            // Returning false leaves the click unconsumed, so the normal options-item handling
            // still runs.
            false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Analytics.customEvent("Subscribe Viewed")
        InappEventsHelper.Static.userAlreadyOnSubscribeView()
        // Inflates its own layout instead of calling the base class; the layout must hold the
        // webViewTN and imageRefreshOffline views that onViewCreated looks up.
        return inflater.inflate(R.layout.activity_webview, null)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume; the cast requires a MainDrawerActivity host.
        if (activity != null) {
            (activity as MainDrawerActivity).setToolbarTitle(getString(R.string.subscribe))
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        InappEventsHelper.Static.userIsNotOnSubscribeView()
    }

    companion object {
        val SUBSCRIBE_WEBVIEW_PARAM_FRAGMENT = "SubscribeFromOnboarding"
        val CLOSE_BTN = "close_btn"

        private var URL: String? = null

        fun open(activity: AppCompatActivity, intentBundle: Bundle?) {
            intentBundle?.let {
                // URL changes only when the bundle has the webViewUrl key, and a key mapped to
                // null resets it to the default endpoint. A null bundle or a missing key keeps the
                // previous value, and a non-string value makes the cast throw.
                if(intentBundle.containsKey("webViewUrl")){
                    URL = intentBundle["webViewUrl"] as String?
                }
            }

            val intent = Intent(activity, MainDrawerActivity::class.java).apply {
                // The started activity receives this fragment's name in the fragment_key extra.
                putExtra("internal_key", true)
                putExtra("fragment_key", SUBSCRIBE_WEBVIEW_PARAM_FRAGMENT)
            }
            activity.startActivity(intent)

        }
    }
}
