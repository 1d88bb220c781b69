/*
 * Runs the launch sequence: first-install or upgrade housekeeping, clearing alarm notifications,
 * resolving where the install came from, and then routing the user onward. Referral resolution
 * runs in two stages, the Play install referrer and then the Facebook deferred app link, and each
 * stage races a 3-second timer. Atomic flags let only the first finisher of each race continue.
 * The chain then goes through verifyNeedUpdateReferrer, the dynamic-link check, goToMain, and
 * either login or loginRequestResponse. Every route ends in handlePoliticalAgreement and
 * navigateTo, which finishes this activity.
 */
package br.com.valsatro.app.activity.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import br.com.quarenex.auth.Auth
import br.com.quarenex.events.Events
import br.com.peldatec.politicalagreement.PoliticalAgreement
import br.com.peldatec.politicalagreement.ShouldOpenPoliticalAgreement
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.data.BootstrapService
import br.com.valsatro.app.activity.data.RestoreActivity
import br.com.valsatro.app.activity.data.ValsatroDatabase
import br.com.valsatro.app.activity.login.LoginChatActivity
import br.com.valsatro.app.alarms.ExerciseAlarm
import br.com.valsatro.app.alarms.FastingAlarm
import br.com.valsatro.app.alarms.MealAlarm
import br.com.valsatro.app.alarms.MenuAlarm
import br.com.valsatro.app.alarms.WashHandsAlarm
import br.com.valsatro.app.alarms.WaterAlarm
import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.api.model.ProfileApi
import br.com.valsatro.app.firebase.RemoteConfigManager
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.FirstScreen
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.InstanceHelper
import br.com.valsatro.app.model.MealLog
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.User
import br.com.valsatro.app.model.profileWeight
import br.com.valsatro.app.model.updateProfileWeight
import br.com.valsatro.app.mvp.presentation.referrer.ReferrerPresenter
import br.com.valsatro.app.mvp.presentation.update_offline.UpdateOfflineDataPreferences
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.InappEventsHelper
import br.com.valsatro.app.util.InstallReferralHelper
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.SafeMaterialDialog
import br.com.valsatro.app.util.SessionsJob
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.DynamicLinkManager.DynamicLinkCallback
import br.com.valsatro.app.util.DynamicLinkManager.DynamicLinkManager
import com.afollestad.materialdialogs.callbacks.onCancel
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.onesignal.OneSignal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import timber.log.Timber

class SplashActivity : AppCompatActivity(), InstallReferrerStateListener {

    /**
     * Built in onCreate only when the stored referral id is "0", and read again in
     * onInstallReferrerSetupFinished to fetch the referrer details.
     */
    private var mReferrerClient: InstallReferrerClient? = null
    /**
     * Assigned at the start of onCreate, before any referral callback can be scheduled, so the
     * non-null assertion in handleReferrer holds.
     */
    private var jobManager: JobManager? = null

    @Inject
    lateinit var dynamicLinkManager: DynamicLinkManager
    @Inject
    lateinit var referralPresenter: ReferrerPresenter

    /**
     * Shared by the referrer setup callback, the disconnect callback and the 3-second timer.
     * getAndSet(true) lets only the first of them call verifyReferrerMatchAndGoToNextActivity.
     */
    private val referralinitializeFlag = AtomicBoolean(false)

    /**
     * Route computed in loginRequestResponse, either the incoming app-scheme data string or
     * "main", and possibly prefixed with "update_offline/".
     */
    internal var uri: String? = null
    private var receiver: BroadcastReceiver? = null

    /**
     * Runs the new-version path when the stored LastVersion is below 3312, then stores 3312 so it
     * does not run again. Example: stored 0 goes to onInstallation, stored 130 goes to onUpdate
     * and versionHacks, and stored 3312 skips both.
     */
    private fun checkNewVersion(): Boolean {
        val preferences = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        val lastVersion = preferences.getInt("LastVersion", 0)

        if (lastVersion < 3312) {
            val newVersionResult = onNewVersion(lastVersion)

            // The marker is only written when the handlers succeed, so a false result would repeat
            // the work on the next launch.
            if (!newVersionResult) {
                return false
            }

            val editor = preferences.edit()
            editor.putInt("LastVersion", 3312)
            editor.apply()

            return true
        }

        return false
    }

    /**
     * Runs onOnceADay on the first launch of each calendar day. It compares today, formatted
     * MM-dd-yyyy in the default locale, with the stored SplashLastDate. On first run the stored
     * value is absent, so the comparison always differs.
     */
    private fun checkOnceADay(): Boolean {
        val calendar = Calendar.getInstance()
        val format = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault())
        val actualDate = format.format(calendar.time)

        val preferences = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        val lastDate = preferences.getString("SplashLastDate", "")

        if (actualDate != lastDate) {
            val onOnceADayResult = onOnceADay()

            if (!onOnceADayResult) {
                return false
            }

            val editor = preferences.edit()
            editor.putString("SplashLastDate", actualDate)
            editor.apply()

            return true
        }

        return false
    }

    /**
     * A logged-out user goes to the chatbot or login chat flow, and a logged-in user goes through
     * performLogin.
     */
    private fun goToMain() {
        Timber.tag("facereferral").d("goToMain")
        if (!Profile.getProfile().isLogged) {

            val data = intent?.dataString
            if (data != null && data.contains("debug/")) {
                val url = data.replace("valsatro://debug/", "")
                val locale = getSharedPreferences("locale", MODE_PRIVATE)
                locale.edit().putString("debug_url", url).commit()
            }
            // Marked as synced here so the logged-out path never gets the update_offline/ route
            // prefix that loginRequestResponse would add.
            UpdateOfflineDataPreferences.alreadySynced = true
            // The first lambda routes to "login" through RouTN, and the second starts
            // LoginChatActivity directly. Both pass through the agreement gate.
            InstanceHelper.shouldUseChatbotBuilder(
                    {
                        this@SplashActivity.handlePoliticalAgreement("login", null, "ChatActivity")
                    },
                    {
                        handlePoliticalAgreement(null, Intent(this, LoginChatActivity::class.java), "LoginChatActivity")
                    }
            )
        }

        else {
            performLogin()
        }
    }

    /**
     * When the dynamic-link manager handles a link, this activity just finishes. With no link, the
     * normal route continues in goToMain.
     */
    private fun goToNextActivity() {
        Timber.tag("facereferral").d("goToNextActivity")
        dynamicLinkManager.fetchDynamicLink(this, object : DynamicLinkCallback {
            override fun afterLinkHandle() {
                Timber.tag("facereferral").d("goToNextActivity_afterLinkHandle")
                finish()
            }

            override fun whenThereIsNoLink() {
                Timber.tag("facereferral").d("goToNextActivity_whenThereIsNoLink")
                goToMain()
            }

        })
    }

    /**
     * Either route or intent selects the destination, and screenView is the analytics screen name.
     * The agreement check needs the Firebase installation id, so navigation only happens inside
     * that task's completion callback.
     */
    private fun handlePoliticalAgreement(route: String?, intent: Intent?, screenView: String?) {
        // The forced token refresh is only logged and does not gate navigation.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(OnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result?.token
                Timber.tag("Firebase token test").d(token)

            } else {
                Timber.e("Unable to get Installation auth token")
            }
        })

        val activity = this

        FirebaseInstallations.getInstance().id.addOnCompleteListener { task ->
            if (task.isSuccessful) {

                // An id of null falls back to an empty string. Every outcome except back-press
                // continues to the destination, and back-press closes the splash.
                PoliticalAgreement
                        .params("valsatro", "android", task.result ?: "", Profile.getProfile().email)
                        .build(activity)
                        .shouldOpen(object : ShouldOpenPoliticalAgreement {
                            override fun onBackPressed() {
                                Analytics.customEvent("political_agreement_back_pressed")
                                finish()
                            }

                            override fun onComplete() {
                                Analytics.customEvent("political_agreement_completed")
                                navigateTo(screenView, route, intent)
                            }

                            override fun onFailure(reason: String?) {
                                Analytics.customEvent("political_agreement_fail")
                                Analytics.customEvent("political_agreement_fail_" + reason)

                                navigateTo(screenView, route, intent)
                            }

                            override fun onNegative() {
                                Analytics.customEvent("political_agreement_pass")
                                navigateTo(screenView, route, intent)
                            }

                        })

            } else {
                Analytics.customEvent("political_agreement_firebase_fail")
                navigateTo(screenView, route, intent)
            }
        }
    }

    /**
     * Stores the referrer string and queues a SessionsJob in the background through the job
     * manager created in onCreate.
     */
    private fun handleReferrer(response: String) {
        InstallReferralHelper.setUserReferral(response)
        jobManager!!.addJobInBackground(SessionsJob())
    }

    /**
     * Reached after login succeeds, or after it fails with a server response while an apiToken
     * exists. It chooses the final route and sends it through the agreement gate.
     */
    private fun loginRequestResponse() {
        // Launcher shortcut actions bypass the restore and uri logic and go straight to the
        // default first screen.
        if ("br.com.valsatro.app.ADD_ACTION" == intent.action) {
            Analytics.customEvent("Shortcurt Add_Action")
            handlePoliticalAgreement(FirstScreen.DEFAULT_FIRST_SCREEN, null, null)
            return
        } else if ("br.com.valsatro.app.ALARM_ACTION" == intent.action) {
            Analytics.customEvent("Shortcurt Alarm_Action")
            handlePoliticalAgreement(FirstScreen.DEFAULT_FIRST_SCREEN, null, null)
            handlePoliticalAgreement("alarms_settings", null, null)
            return
        }


        // The forced-restore check comes after the profile services update. When it is set,
        // RestoreActivity is opened instead of any route.
        Profile.getProfile().updateServices()
        if (TNUtil.shouldForceRestore()) {

            handlePoliticalAgreement(null, Intent(ValsaTroApplication.context, RestoreActivity::class.java), "LoginChatActivity")
            return
        }

        // Use the incoming uri only when it belongs to the app scheme, otherwise fall back to the default drawer
        if (intent != null) {
            // Example traces: no data or a non-hierarchical uri gives "main". A uri starting with
            // the app scheme keeps its data string unless it contains purchaseandr/, which also
            // gives "main". Any other scheme gives "main".
            if (intent.data != null) {
                val uri = intent.data
                if (uri != null && uri.isHierarchical) {
                    this.uri = intent.dataString
                    if (this.uri != null) {
                        if (this.uri!!.startsWith(getString(R.string.scheme))) {
                            if (this.uri!!.contains("purchaseandr/")) {
                                this.uri = returnDefaultDrawer()
                            }
                        } else {
                            this.uri = returnDefaultDrawer()
                        }
                    } else {
                        this.uri = returnDefaultDrawer()
                    }
                } else {
                    this.uri = returnDefaultDrawer()
                }
            } else
                this.uri = returnDefaultDrawer()
        } else {
            this.uri = returnDefaultDrawer()
        }

        // Example: "main" becomes "update_offline/main" when offline data has not yet been synced.
        if (!UpdateOfflineDataPreferences.alreadySynced) {
            this.uri = "update_offline/" + this.uri
        }

        handlePoliticalAgreement(this.uri, null, null)
    }

    /**
     * A null or empty route means the intent is started. Otherwise the route wins and the intent
     * is ignored. Callers in this class supply either a non-empty route or an intent. The splash
     * is finished in both cases.
     */
    private fun navigateTo(screenView: String?, route: String?, intent: Intent?) {
        Analytics.logScreenView(screenView)
        if (route == null || route.isEmpty()) {
            startActivity(intent)
        } else {
            RouTN.route(this, route)
        }
        finish()
    }

    /**
     * Called on first install, when the stored LastVersion is 0. The where clause "1=1" matches
     * every row, so the four tables are emptied inside one transaction before BootstrapService
     * starts. It always returns true.
     */
    private fun onInstallation(): Boolean {
        val database = ValsatroDatabase.getInstance().writableDatabase
        database.beginTransaction()
        database.delete("exercise", "1=1", null)
        database.delete("food", "1=1", null)
        database.delete("measure", "1=1", null)
        database.delete("nutritional_info", "1=1", null)
        database.setTransactionSuccessful()
        database.endTransaction()
        BootstrapService.startService()

        // Reads the initial-screen choice from resources once at install time, so later launches
        // keep whatever TNUtil holds.
        TNUtil.isFeedInitialScreen = resources.getBoolean(R.bool.feed_initial_screen)

        MealLog.removeAllImages()
        Profile.removeAllImages()

        return true
    }

    /**
     * Version 0 is treated as a fresh install. Any other stored version takes the update path plus
     * versionHacks. Every shown handler returns true, so this method currently returns true in all
     * cases.
     */
    private fun onNewVersion(lastVersion: Int): Boolean {
        if (lastVersion == 0) {
            Timber.d("onNewVersion database empty...")
            if (!onInstallation())
                return false
        } else {
            Timber.d("onNewVersion database not empty")
            if (!onUpdate())
                return false

            if (!versionHacks(lastVersion)) {
                return false
            }
        }

        return true
    }

    private fun onOnceADay(): Boolean {
        Timber.d("onOnceADay")
        return true
    }

    /**
     * Posts the stored referral. On success it logs the campaign and continues the navigation
     * chain. On error it shows a dialog whose positive button retries recursively and whose
     * negative button or cancel closes the app.
     */
    fun updateReferrerMatch() {
        Timber.tag("facereferral").d("updateReferrerMatch")
        referralPresenter.postReferrer(InstallReferralHelper.userReferral, { campaign ->
            Analytics.logReferrerMatch(campaign)
            goToNextActivity()
        }) { referrer ->
            Analytics.logReferrerMatchError(referrer)
            val dialog = SafeMaterialDialog(this)
            if (dialog != null) {
                dialog.title(R.string.error)
                dialog.message(R.string.error_default_msg)

                dialog.positiveButton {
                    updateReferrerMatch()
                }

                dialog.negativeButton {
                    finish()
                }

                dialog.onCancel { finish() }

                dialog.show()
            }
        }
    }

    /**
     * Only a referral flagged by InstallReferralHelper as needing a match is posted before the
     * dynamic-link check.
     */
    private fun verifyNeedUpdateReferrer() {
        if (InstallReferralHelper.needUpdateReferralMatch) {
            updateReferrerMatch()
        } else {
            goToNextActivity()
        }
    }

    /**
     * Second stage of referral resolution. Each entry here creates its own flag, so only the
     * Facebook callback or the timer proceeds, and never both. The isFinishing check stops a late
     * callback from navigating after the activity has closed.
     */
    private fun verifyReferrerMatchAndGoToNextActivity() {
        val handler = Handler()
        val ab = AtomicBoolean(false)
        val activity = this

        // Whichever comes first, the deferred app link or the timeout, continues the flow
        AppLinkData.fetchDeferredAppLinkData(applicationContext) {
            if (!ab.getAndSet(true) && !isFinishing) {
                Timber.tag("facereferral").d("initByFace")
                Analytics.customEvent("faceReferrerSuccess")
                // Only launch intents whose host is purchaseandr have their path recorded as the
                // referral, and only when the path is non-null.
                if(intent?.data?.host == "purchaseandr") {
                    intent?.data?.path?.let {
                        val path = intent?.data?.path.toString()
                        Analytics.logDeferrerFacebook(path)
                        activity.handleReferrer(path)
                    }
                }
                verifyNeedUpdateReferrer()
            }
        }

        // After 3000 ms without a Facebook answer, the flow continues without deferred link data.
        handler.postDelayed({
            if (!ab.getAndSet(true) && !isFinishing) {
                Timber.tag("facereferral").d("initByHandler")
                Analytics.customEvent("faceReferrerError")
                verifyNeedUpdateReferrer()
            }
        }, 3000)
    }

    private fun onUpdate(): Boolean {
        return true
    }

    /**
     * Upgrades from a stored version below 131 also empty the four local tables, restart
     * bootstrapping and set the force-restore flag. That flag makes loginRequestResponse open
     * RestoreActivity.
     */
    private fun versionHacks(lastVersion: Int): Boolean {
        Timber.d("versionHacks")

        if (lastVersion < 131) {
            val db = ValsatroDatabase.getInstance().writableDatabase
            db.beginTransaction()
            db.delete("exercise", "1=1", null)
            db.delete("food", "1=1", null)
            db.delete("measure", "1=1", null)
            db.delete("nutritional_info", "1=1", null)
            db.setTransactionSuccessful()
            db.endTransaction()
            BootstrapService.startService()

            TNUtil.setForceRestore(true)
        }

        return true
    }

    private fun returnDefaultDrawer(): String {
        return "main"
    }

    /**
     * Injection must happen first, because later steps use dynamicLinkManager and
     * referralPresenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ValsaTroApplication.component.inject(this)

        InappEventsHelper.setUserOnSplash()

        jobManager = JobManager(Configuration.Builder(this).build())

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        Events.sendAdjust(Events.adjustListNames.OPEN)

        // Fetched values are activated after the fetch completes. This runs asynchronously and
        // does not hold up the rest of onCreate.
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener {
            FirebaseRemoteConfig.getInstance().activate()
        }

        setContentView(R.layout.activity_splash)
        if (supportActionBar != null) supportActionBar!!.hide()


        MealAlarm.clearNotification()
        WaterAlarm.clearNotification()
        WashHandsAlarm.clearNotification()
        ExerciseAlarm.clearNotification()
        MenuAlarm.clearNotification()
        FastingAlarm.clearNotification()
        OneSignal.disablePush(false)


        // The version check runs before the referral flow so that install or upgrade cleanup and
        // the force-restore flag are in place before routing.
        checkNewVersion()

        checkOnceADay()

        // The referral flow starts only after FirstScreen finishes its update.
        FirstScreen.update {

            // Only when the stored referral id is "0" is the Play install referrer queried.
            // Otherwise the flow goes straight to the Facebook stage.
            if (InstallReferralHelper.userReferralId == "0") {

                val handler = Handler()
                val activity = this

                mReferrerClient = InstallReferrerClient.newBuilder(activity).build()

                if (mReferrerClient == null) {
                    verifyReferrerMatchAndGoToNextActivity()
                }

                // This activity is the listener, so either setup-finished or disconnected races
                // the timer below through referralinitializeFlag.
                mReferrerClient?.startConnection(this)

                // Fallback when the install referrer service does not answer in time
                handler.postDelayed({
                    if (!referralinitializeFlag.getAndSet(true) && !isFinishing) {
                        Timber.tag("facereferral").d("initByHandlerPost")
                        Analytics.customEvent("referrerTimeoutError")
                        verifyReferrerMatchAndGoToNextActivity()
                    }
                }, 3000)
            } else {
               verifyReferrerMatchAndGoToNextActivity()
            }
        }

        if (RemoteConfigManager.HAS_EXPLORER_IN_MENU) {
            Auth.setSplittingTest("A")
            Events.sendAnalytics("splittingTest_A")
        } else {
            Auth.setSplittingTest("B")
            Events.sendAnalytics("splittingTest_B")
        }
    }


    /**
     * Releases the presenter so pending referrer callbacks are dropped, and unregisters the
     * receiver only when one is held.
     */
    override fun onDestroy() {
        super.onDestroy()
        referralPresenter.destroy()
        if (receiver != null) unregisterReceiver(receiver)
    }

    /**
     * A dropped connection still continues the flow, unless setup or the timer has already claimed
     * the flag.
     */
    override fun onInstallReferrerServiceDisconnected() {
        Timber.tag("facereferral").d("onInstallReferrerServiceDisconnected")
        if (!referralinitializeFlag.getAndSet(true) && !isFinishing) {
            verifyReferrerMatchAndGoToNextActivity()
        }
    }

    /**
     * Each response code records its outcome, then the flow moves on to the Facebook stage. A
     * RemoteException while reading the details is caught, so navigation still continues.
     */
    override fun onInstallReferrerSetupFinished(responseCode: Int) {

        if (!referralinitializeFlag.getAndSet(true) && !isFinishing) {
            var response: ReferrerDetails

            Timber.tag("facereferral").d("onInstallReferrerSetupFinished")

            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> try {
                    response = mReferrerClient!!.installReferrer

                    val referrerUrl = response.installReferrer
                    handleReferrer(referrerUrl)

                    Timber.tag("INSTALL_REFERRAL").d(response.installReferrer + " " + response.installBeginTimestampSeconds + " " + response.referrerClickTimestampSeconds)

                    mReferrerClient!!.endConnection()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }

                // Unsupported devices store "not_supported" as the referral. Unavailable or other
                // codes only send an event and store nothing.
                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> InstallReferralHelper.setUserReferral("not_supported")

                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> InstallReferralHelper.callReferralEvent("unable_to_connect")

                else -> InstallReferralHelper.callReferralEvent("not_found")
            }

            verifyReferrerMatchAndGoToNextActivity()
        }
    }

    /**
     * Fetches user info and copies it into the local Profile and the Auth state, then routes
     * through loginRequestResponse.
     */
    fun performLogin() {

        ClientAPI.getAuthProtocol().getUserInfo(object : Callback<ProfileApi> {
            override fun success(profileApi: ProfileApi?, response: Response?) {

                profileApi?.subscriber?.let {
                    Timber.tag("substag").d("splash " + it)
                    Auth.setSubscriber(it)
                }

                User.setData(JsonUtil.fromString(ClientAPI.responseToString(response)))

                val profile = Profile.getProfile()
                profileApi?.clone(profile)

                // Only a positive server weight overwrites the stored weight, so a missing or zero
                // value keeps the local one.
                if (profileApi != null && profileApi.weight > 0) {
                    updateProfileWeight(profileApi.weight)
                }

                profileApi?.quarenexAuthToken?.let {
                    Auth.setAuth(it)
                }

                profileApi?.features?.let {
                    Auth.setFeatures(it)
                }

                profileApi?.daysInARow?.let {
                    InstanceHelper.setDaysInARow(it)
                }

                // Saved before routing so later screens read the updated profile.
                profile.firstAccess = false
                profile.update()

                TNUtil.newSetAnswerPreferences()


                loginRequestResponse()
            }

            override fun failure(retrofitError: RetrofitError) {
                // With no HTTP response, treated as a connectivity problem, an error dialog owned
                // by this activity is shown instead of routing.
                if (retrofitError.response == null) {
                    DialogHelper.internetAccessErrorSplash(this@SplashActivity, DialogHelper.errorCode(retrofitError), this@SplashActivity)
                } else {
                    // An HTTP error still continues with cached data when the profile holds an
                    // apiToken. The stored weight is then refilled from the profile if it is zero
                    // or negative.
                    if (Profile.getProfile().apiToken != null) {
                        loginRequestResponse()
                    }

                    val profileWeightBackup = profileWeight
                    if (profileWeightBackup <= 0) {
                        updateProfileWeight(Profile.getProfile().getWeight())
                    }

                    val errorMsg: String = getString(R.string.perform_login_error_no_metadata)

                    Timber.tag("TN-Debug").e(retrofitError, "Login Error")
                }
            }
        })
    }

    companion object {

        val IS_DIET_UPDATED = true
        val IS_DIET_NOT_UPDATED = false
        val UPDATED_DIET = "updatedDiet"

        /**
         * Restarts the app at the splash. CLEAR_TASK with NEW_TASK removes the existing back
         * stack, so the splash becomes the root, and the calling activity is finished.
         */
        fun open(activity: AppCompatActivity) {
            val intent = Intent(activity, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
