/*
 * Builds the "more" menu screen. After the layout is inflated, onViewCreated wires each row's
 * click to an analytics event and a route, and shows or hides rows by subscriber state, app
 * language and InstanceHelper callbacks. It then applies language rules through
 * setMenuPerLanguage, which branches into setPortugueseMode or setEnglishAndSpanishMode.
 * Subscription pages follow a chain: verifyIfUserHaveEmail checks the profile e-mail,
 * callEncryptAPi exchanges it for a token, and the callback opens a cancel page or an account page
 * in a browser. The companion holds two routing helpers that need only an activity, not a fragment
 * instance.
 */
package br.com.valsatro.app.mvp.presentation.menu_more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.quarenex.router.Router
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.api.ProtocolAPI
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.InstanceHelper
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.extensions.visible
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.mvp.presentation.menu_more.model.EncryptedCallBody
import br.com.valsatro.app.mvp.presentation.menu_more.model.EncryptedResponseBody
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.TNUtil
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The host activity must be a MainDrawerActivity, because onResume and onViewCreated cast to it
 * and dereference the result with !!, so any other host throws.
 */
class SeeMoreFragment : BaseFragment() {

    /**
     * Opens the web login endpoint with the token plus a redir parameter, so the browser lands on
     * the cancel retention page. It is called from callEncryptAPi's success callback when isCancel
     * is true.
     */
    fun callWebCancelSubscription(token: String?) {
        val url =
            "https://subscriptions.example/Login/AppLogin/?token=" + token!! + "&redir=/Subscription/Cancel/Retention/App"
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The intent is started from the application context rather than an activity, so
        // startActivity needs NEW_TASK to accept it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Pins the intent to one browser package. When that package is not installed,
        // startActivity throws ActivityNotFoundException and control reaches the catch.
        i.`package` = "com.android.chrome"
        try {
            ValsaTroApplication.context.startActivity(i)
        } catch (ex: ActivityNotFoundException) {
            // Clearing the package lets the system pick any app that handles ACTION_VIEW for the
            // URL. This second attempt has no catch, so a device with no handler at all still
            // throws.
            i.`package` = null
            ValsaTroApplication.context.startActivity(i)
        }
    }

    /**
     * Uses the same launch sequence as callWebCancelSubscription but without redir, so the
     * endpoint's default page opens. It is used when isCancel is false.
     */
    fun callWebMySubscription(token: String?) {
        val url = "https://subscriptions.example/Login/AppLogin/?token=" + token!!
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.`package` = "com.android.chrome"
        try {
            ValsaTroApplication.context.startActivity(i)
        } catch (ex: ActivityNotFoundException) {
            i.`package` = null
            ValsaTroApplication.context.startActivity(i)
        }
    }

    /**
     * Only "en" hides the lives row. Any other non-Portuguese code, such as "es", leaves that row
     * as it is while content and nutrition chat are hidden.
     */
    private fun setEnglishAndSpanishMode(lang: String) {
        if (lang == "en") {
            view!!.findViewById<View>(R.id.menuLives).visibility = View.GONE
        }
        view!!.findViewById<View>(R.id.menu_content).visibility = View.GONE
        view!!.findViewById<View>(R.id.menu_chat_nutricional).visibility = View.GONE
    }


    /**
     * Called at the end of onViewCreated, where view!! is non-null because the fragment's view
     * already exists when onViewCreated runs.
     */
    private fun setMenuPerLanguage(lang: String) {
        // Magazines start hidden for every language. Only setPortugueseMode can show them again,
        // and only for subscribers.
        view!!.findViewById<View>(R.id.menu_magazines).visibility = View.GONE

        if ("pt" == lang) {
            setPortugueseMode()
        } else {
            setEnglishAndSpanishMode(lang)
        }

        // The lives click handler is attached for every language. In "en" the row is GONE, so it
        // cannot be tapped.
        val menuLives = view!!.findViewById<LinearLayout>(R.id.menuLives)
        menuLives.setOnClickListener {
            Analytics.logLivesClick()
            RouTN.route(appCompatActivity, "lives")
        }
    }

    private fun setPortugueseMode() {
        view!!.findViewById<View>(R.id.menuLives).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.menu_content).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.menu_chat_nutricional).visibility = View.VISIBLE
        // Repeats the reset from setMenuPerLanguage, so this method on its own also leaves
        // magazines hidden for non-subscribers.
        view!!.findViewById<View>(R.id.menu_magazines).visibility = View.GONE

        if (BillingManager.userIsSubscriber()) {
            view!!.findViewById<View>(R.id.menu_magazines).setOnClickListener {
                Analytics.logMagazinesClick()
                val url: String =
                    FirebaseRemoteConfig.getInstance().getString("magazines_url")
                // The remote config URL is read at tap time rather than at setup, so a value
                // activated after the screen opened is still used. It is appended as a path
                // segment after webview/.
                RouTN.route(appCompatActivity, "webview/$url")
            }
            view!!.findViewById<View>(R.id.menu_magazines).visibility = View.VISIBLE
        }


        view!!.findViewById<View>(R.id.menu_content).setOnClickListener {
            Analytics.logContentClick()
            RouTN.route(appCompatActivity, "guide")
        }

        // The first lambda shows the nutrition chat row with its click handler and the second
        // hides it, and InstanceHelper decides which one runs. Example: an online non-subscriber
        // who taps the row is routed to client_experts_support instead of the chat.
        InstanceHelper.shouldShowNutritionalChat({
            val nutritionalChatMenu =
                view!!.findViewById<LinearLayout>(R.id.menu_chat_nutricional)
            nutritionalChatMenu.setOnClickListener {
                // Connectivity is checked on each tap, so a row shown while online still reports a
                // connection error if the network drops later.
                if (!TNUtil.isOnline()) {
                    DialogHelper.internetAccessErrorDefault(appCompatActivity, DialogHelper.errorCode(Throwable()))
                } else {
                    if (BillingManager.userIsSubscriber()) {
                        Analytics.logChatClick()
                        Router.route(
                            appCompatActivity,
                            "chat_update_user_properties/?type=nutri"
                        )
                    } else {
                        Analytics.logNutriFreeChatClick()
                        RouTN.route(activity as AppCompatActivity?, "client_experts_support")
                    }
                }
            }
            visible(
                view!!.findViewById<View>(R.id.menu_chat_nutricional),
                true
            )
        }, {
            visible(view!!.findViewById<View>(R.id.menu_chat_nutricional), false)
        })
    }

    // Asks for an encrypted token only when the profile has an e-mail; otherwise explains how to add one.
    private fun verifyIfUserHaveEmail(isCancel: Boolean) {
        // A null profile, a null e-mail and an empty e-mail all skip the API call and fall through
        // to the alerts below.
        if (Profile.getProfile() != null) {
            val email: CharSequence? = Profile.getProfile().email
            if (!email.isNullOrEmpty()) {
                callEncryptAPi(isCancel)
                return
            }
        }
        // Subscribers get an alert whose action routes to client_support. Others get an alert with
        // no action listener.
        if (BillingManager.userIsSubscriber()) {
            TNUtil.alertNullEmail(
                activity,
                "Ops! Voc\u00ea n\u00e3o tem um e-mail associado a sua conta pe\u00e7a ajuda no chat",
                object : TNUtil.ActionListener {
                    override fun onAction() {
                        RouTN.route(appCompatActivity, "client_support")
                    }
                })
        } else {
            TNUtil.alertNullEmail(
                activity,
                "Ops! Voc\u00ea n\u00e3o tem um e-mail associado a sua conta logue novamente e cadastre seu e-mail"
            )
        }
    }

    /**
     * Expects a profile that has an e-mail, which verifyIfUserHaveEmail checks first. The callback
     * methods run later and reach back into the fragment for appCompatActivity and the web
     * launchers.
     */
    fun callEncryptAPi(isCancel: Boolean) {
        val meetingsProtocol: ProtocolAPI = ClientAPI.getMeetingsProtocol()
        meetingsProtocol.getEncryptedEmail(
            EncryptedCallBody(Profile.getProfile().email),
            object : Callback<EncryptedResponseBody> {
                override fun failure(error: RetrofitError) {
                    var throwable = Throwable()
                    // A non-null response means the server answered with an error status, while a
                    // null one means no response arrived. The two cases reach
                    // DialogHelper.errorCode as Throwables with and without a message.
                    if (error.response != null) {
                        throwable = Throwable("response error")
                    }
                    DialogHelper.internetAccessSeeMore(
                        appCompatActivity,
                        this@SeeMoreFragment,
                        isCancel,
                        DialogHelper.errorCode(throwable)
                    )
                }

                // isCancel, captured from the outer call, picks which page the returned token
                // opens.
                override fun success(encryptedResponse: EncryptedResponseBody, response: Response) {
                    if (isCancel) {
                        callWebCancelSubscription(encryptedResponse.token)
                    } else {
                        callWebMySubscription(encryptedResponse.token)
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_see_more, container, false)
    }

    /**
     * Both activity calls run before super.onResume. They repeat the toolbar title set in
     * onViewCreated, so returning to this screen restores the title.
     */
    override fun onResume() {
        (activity as MainDrawerActivity?)!!.hideSellPointOnFreeFeatures()
        (activity as MainDrawerActivity?)!!.setToolbarTitle(getString(R.string.toolbar_title_more_menu))
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as MainDrawerActivity?)!!.setToolbarTitle(getString(R.string.toolbar_title_more_menu))

        // Requests remote config values with a zero cache expiration. Fetching does not activate
        // them, so the magazines click reads whichever set is already active.
        FirebaseRemoteConfig.getInstance().fetch(0)

        // The debug container is hidden unconditionally on every view creation.
        visible(requireView().findViewById<View>(R.id.debugContainer), false)

        requireView().findViewById<TextView>(R.id.textSeeMoreEmail).text = resources.getString(
            R.string.logged_in_as_,
            Profile.getProfile().email
        )
        requireView().findViewById<TextView>(R.id.textSeeMoreVersion)
            .text = "v4.9.19"

        (requireView().findViewById<View>(R.id.menu_call) as LinearLayout).setOnClickListener {
            RouTN.route(
                appCompatActivity,
                "cdichat"
            )
        }

        (requireView().findViewById<View>(R.id.menu_weight) as LinearLayout).setOnClickListener {
            Analytics.logMyWeightOnMoreClick()
            val bundle = Bundle()
            bundle.putBoolean("WEIGHT_FROM_DIARY", false)
            RouTN.route(appCompatActivity, "weight")
        }

        // Local alias used for the three shouldShow calls below. setPortugueseMode calls
        // InstanceHelper directly.
        val instanceHelper = InstanceHelper


            // Follows the same show/hide pattern as the nutrition chat. The subscriber branch
            // routes through activity?.let, so a tap after the fragment detaches does nothing.
            instanceHelper.shouldShowTrainerChat({
                val trainerMenu = requireView().findViewById<LinearLayout>(R.id.menu_chat_fitness)
                trainerMenu.setOnClickListener {
                    if (!TNUtil.isOnline()) {
                        DialogHelper.internetAccessErrorDefault(appCompatActivity, DialogHelper.errorCode(Throwable()))
                    } else {
                        if (BillingManager.userIsSubscriber()) {
                            Analytics.logFitnessChatClick()
                            activity?.let {
                                Router.route(it, "chat_update_user_properties/?type=personal")
                            }
                        } else {
                            RouTN.route(activity as AppCompatActivity?, "client_experts_support")
                        }
                    }
                }
                visible(requireView().findViewById<View>(R.id.menu_chat_fitness), true)
            }, {
                visible(requireView().findViewById<View>(R.id.menu_chat_fitness), false)
            })

        val language = ValsaTroApplication.getLanguage()
        // Every language other than "en", including "pt" and "es", gets recipes, programs and the
        // e-book callback. "en" hides all three rows.
        if (language != "en") {
            (requireView().findViewById<View>(R.id.menu_recipes) as LinearLayout).setOnClickListener {
                Analytics.logRecipesClick()
                RouTN.route(appCompatActivity, "recipes")
            }

            (requireView().findViewById<View>(R.id.menu_programs) as LinearLayout).setOnClickListener {
                Analytics.logProgramsMoreSupportClick()
                RouTN.route(
                    appCompatActivity,
                    "summer_challenge_classic"
                )
            }

            // The e-book row takes its label and route from the flag. A null cta keeps the
            // layout's text, and a null route attaches no click handler. The row is visible only
            // when show is exactly true, so a null show hides it.
            instanceHelper.shouldShowEbooksMoreMenu({ ebookFlag ->
                ebookFlag.cta?.let {
                    requireView().findViewById<TextView>(R.id.moreMenuEbookText).text = it
                }
                ebookFlag.route?.let { route ->
                    requireView().findViewById<LinearLayout>(R.id.menu_ebook)?.run {
                        setOnClickListener {
                            Analytics.logEbooksClick()
                            Router.route(activity, route)
                        }
                    }
                }
                visible(requireView().findViewById<View>(R.id.menu_ebook), ebookFlag.show == true)
            }, {
                // The second lambda only hides the row and does not touch its text or listener.
                requireView().findViewById<LinearLayout>(R.id.menu_ebook).apply {
                    visibility = View.GONE
                }
            })


        } else {
            requireView().findViewById<View>(R.id.menu_recipes).visibility = View.GONE
            requireView().findViewById<View>(R.id.menu_programs).visibility = View.GONE
            requireView().findViewById<View>(R.id.menu_ebook).visibility = View.GONE
        }

        (requireView().findViewById<View>(R.id.menu_exercises) as LinearLayout).setOnClickListener {
            Analytics.logWorkoutClick()
            RouTN.route(appCompatActivity, "trainings")
        }

        (requireView().findViewById<View>(R.id.menu_meditations) as LinearLayout).setOnClickListener {
            Analytics.logWorkoutClick()
            RouTN.route(appCompatActivity, "meditations.discovery")
        }

        (requireView().findViewById<View>(R.id.menu_group_low_carb) as LinearLayout).setOnClickListener {
            Analytics.logGroupLowCarbClick()
            RouTN.route(appCompatActivity, "lowcarbgroup")
        }

        (requireView().findViewById<View>(R.id.menu_my_groups) as LinearLayout).setOnClickListener {
            Analytics.logGroupsClick()
            RouTN.route(appCompatActivity, "groups")
        }


        (requireView().findViewById<View>(R.id.menu_my_subscription) as LinearLayout).setOnClickListener {
            Analytics.logMySubscriptionClick()
            RouTN.route(
                appCompatActivity,
                "webview/https://api.example/my_subscriptions"
            )
        }

        // Visibility follows the subscriber state read at this moment. onResume does not refresh
        // it, so it changes only when the view is created again.
        val isSubscriber = BillingManager.userIsSubscriber()
        visible(requireView().findViewById(R.id.menu_my_subscription), isSubscriber)

        // Support has no subscriber branch, unlike the chat rows above: any online tap goes to
        // client_support.
        instanceHelper.shouldShowSupportChat({
            val supportMenu = requireView().findViewById<LinearLayout>(R.id.menu_support)
            supportMenu.setOnClickListener {
                if (!TNUtil.isOnline()) {
                    DialogHelper.internetAccessErrorDefault(appCompatActivity, DialogHelper.errorCode(Throwable()))
                } else {
                    Analytics.logSupportClick()
                    RouTN.route(appCompatActivity, "client_support")
                }
            }
            visible(requireView().findViewById<View>(R.id.menu_support), true)
        }, {
            visible(requireView().findViewById<View>(R.id.menu_support), false)
        })

        (requireView().findViewById<View>(R.id.menu_faq) as LinearLayout).setOnClickListener {
            Analytics.logAlertsClick()
            activity?.let {
                // The title query parameter is filled from the menu_item_faq string resource each
                // time the row is tapped.
                Router.route(
                    it,
                    "webview?url=https://faq.example/perguntas-frequentes?title=${getString(
                        R.string.menu_item_faq
                    )}"
                )
            }
        }

        (requireView().findViewById<View>(R.id.menu_alerts) as LinearLayout).setOnClickListener {
            Analytics.logAlertsClick()
            RouTN.route(appCompatActivity, "alerts")
        }


        (requireView().findViewById<View>(R.id.menu_settings) as LinearLayout).setOnClickListener {
            Analytics.logSetupClick()
            RouTN.route(appCompatActivity, "settings")

        }

        // Reads the language again from the same ValsaTroApplication.getLanguage call used for
        // language above, then applies the per-language rows.
        val lang = ValsaTroApplication.getLanguage()
        setMenuPerLanguage(lang)

        // The base class is called only after every row has been configured.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Wraps the visible extension so callers pass the view as an argument rather than as the
     * receiver.
     */
    private fun visible(view: View, isVisible: Boolean) = view.visible(isVisible)

    override fun getScreenNameRes(): Int {
        return R.string.toolbar_title_more_menu
    }

    /**
     * Errors passed to displayError are ignored on this screen. The network failures here are
     * shown through DialogHelper instead.
     */
    override fun displayError(throwable: Throwable) {}

    companion object {
        /**
         * Routes to the fasting subscribe screen with a bundle whose PLG_PURCHASE_ORIGIN entry is
         * fasting_title_click.
         */
        fun callPurchase(appActivity: AppCompatActivity) {
            val bundle = Bundle()
            bundle.putString("PLG_PURCHASE_ORIGIN", "fasting_title_click")
            RouTN.route(
                appActivity,
                "subscribe/fasting",
                bundle
            )
        }

        /**
         * Plain route to the fasting module with no bundle. Like callPurchase, it needs only an
         * activity.
         */
        fun callChronometerModule(appActivity: AppCompatActivity) {
                RouTN.route(appActivity, "fasting")
        }
    }
}
