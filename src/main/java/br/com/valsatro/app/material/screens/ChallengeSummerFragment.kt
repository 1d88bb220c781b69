/*
 * Shows the summer challenge page in a web view and picks one of two remote-config URLs by
 * subscription status. getWebViewUrl asks BillingManager whether the user subscribes and returns
 * premiumUrl or freeUrl, each rebuilt on every read by putting the profile email into the
 * template. onCreateView sets the drawer toolbar title and logs a view event before the base class
 * builds the view. onViewCreated hides the Up arrow when the arguments mark the screen as opened
 * from main.
 */
package br.com.valsatro.app.material.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.util.BillingManager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ChallengeSummerFragment : WebViewFragment() {

    private val freeUrl: String
        get() {
            var freeUrl = FirebaseRemoteConfig.getInstance().getString("free_challenge_url")

            if (Profile.getProfile() != null
                    && Profile.getProfile()!!.email != null
                    && Profile.getProfile()!!.email.trim().isNotEmpty()) {
                freeUrl = freeUrl.replace("%email%", Profile.getProfile()!!.email)
            } else {
                freeUrl = freeUrl.replace("?email=%email%", "")
            }
            return freeUrl
        }

    /**
     * Same email substitution as freeUrl, applied to the premium template.
     */
    private val premiumUrl: String
        get() {
            var premiumUrl = FirebaseRemoteConfig.getInstance().getString("premium_challenge_url")
            if (Profile.getProfile() != null
                    && Profile.getProfile()!!.email != null
                    && Profile.getProfile()!!.email.trim().isNotEmpty()) {
                premiumUrl = premiumUrl.replace("%email%", Profile.getProfile()!!.email)
            } else {
                premiumUrl = premiumUrl.replace("?email=%email%", "")
            }
            return premiumUrl
        }

    override fun getScreenId(): Int {
        return R.string.menu_label_summer_challenge
    }

    override fun getScreenTitle(): String? {
        return ValsaTroApplication.context.getString(R.string.menu_label_summer_challenge)
    }

    override fun getErrorOfflineMsg(): String {
        return getString(R.string.msg_offline)
    }

    /**
     * Evaluated each time the base class asks, so the subscription check reflects the state at
     * that moment.
     */
    override fun getWebViewUrl(): String? {
        if (BillingManager.userIsSubscriber()) {
            return premiumUrl
        } else {
            return freeUrl
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val extras = arguments
        if (extras != null) {
            // Only a true IS_FROM_MAIN hides the Up arrow; a fragment from init without arguments
            // keeps the default.
            if (extras.getBoolean(IS_FROM_MAIN, false)) {
                val actionBar = appCompatActivity?.supportActionBar

                if (actionBar != null)
                    actionBar!!.setDisplayHomeAsUpEnabled(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The host must be a MainDrawerActivity or the cast throws.
        if (activity != null) {
            (activity as MainDrawerActivity).setToolbarTitle(getString(R.string.toolbar_title_challenge))
        }
        // Logged on every view creation, so a recreated view logs again.
        Analytics.customEvent("Challenge Summer Viewed")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    companion object {
        const val IS_FROM_MAIN = "isFromMainSummer"

        fun init(args: Bundle?): ChallengeSummerFragment {
            val fragment = ChallengeSummerFragment()
            // Arguments are attached only for non-null args; otherwise onViewCreated finds no
            // extras.
            if (args != null)
                fragment.arguments = args
            return fragment
        }
    }

}
