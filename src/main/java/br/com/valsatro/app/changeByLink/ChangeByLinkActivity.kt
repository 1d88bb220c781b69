/*
 * Handles a deep link passed as a URL extra plus an origin tag, turning the URL's query parameters
 * into a string map and choosing an action by the origin's prefix: change the diet, fetch user
 * properties, or add a meal to the diary. The work goes to ChangeByLinkPresenter, built in
 * onCreate, which receives this activity as its view; the overridden success, error and
 * updateIntercomProperties methods are the callbacks it can reach. The shared macroBody map and
 * mealIndex carry link data into analytics events and dialogs. The error and success dialogs and
 * updateIntercomProperties all end in finishAndVerifyStack.
 */
package br.com.valsatro.app.changeByLink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import br.com.valsatro.app.R
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.material.screens.diary.ChangeByLinkView
import br.com.valsatro.app.material.screens.weight.ChangeByLinkRepository
import br.com.valsatro.app.material.screens.weight.ChangeDietModelResponse
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.util.DialogHelper
import br.com.valsatro.app.util.SafeMaterialDialog

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.listItemsSingleChoice

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangeByLinkActivity : AppCompatActivity(), ChangeByLinkView {

    lateinit var presenter: ChangeByLinkPresenter
    /**
     * Filled from the link's query parameters and passed whole to the presenter; the keys read
     * here are id, meal, name, open_after and type, and a missing key reads as null.
     */
    private var macroBody = hashMapOf<String, String>()
    private var eventName = ""
    /**
     * Set in addToDiary so the later success or error event names carry the same meal number as
     * the request.
     */
    private var mealIndex = 0
    /**
     * onResume runs on every return to the foreground, so this flag limits link handling to once
     * per activity instance.
     */
    private var linkHandled = false

    override fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(br.com.quarenex.sdk.R.id.defaultToolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.findViewById<TextView>(R.id.centerTitleToolbar).text = getString(R.string.app_name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_diet)

        setupToolbar()

        // The presenter gets the io scheduler and the main thread scheduler; it must exist before
        // onResume calls startChangeByLink, which the onCreate-then-onResume order guarantees.
        val executor = ThreadExecutor(Schedulers.io())
        val postExecutor = PostThreadExecutor(AndroidSchedulers.mainThread())
        val repository = ChangeByLinkRepository()

        presenter = ChangeByLinkPresenter(
            executor,
            postExecutor,
            this,
            repository
        )
    }

    override fun onResume() {
        super.onResume()
        if (!linkHandled) {
            linkHandled = true
            startChangeByLink()
        }
    }

    private fun universalParserDeepLink(): HashMap<String, String> {
        val url = intent.getStringExtra(URL)

        val uri = Uri.parse(url)
        val map = hashMapOf<String, String>()
        val parameterList = mutableSetOf<String>()

        try {
            // queryParameterNames throws for opaque URIs such as "mailto:x"; the catch leaves the
            // set empty, so the map comes back empty.
            parameterList.addAll(uri.queryParameterNames)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The set holds each name once, and getQueryParameter returns only the first value of a
        // repeated parameter.
        for (i in parameterList) {
            val value = uri.getQueryParameter(i) ?: ""
            map[i] = value
        }
        return map
    }

    override fun startChangeByLink() {
        val extras: Bundle? = intent.extras
        // Both the extras bundle and the URL string must be present; otherwise the error path runs
        // with origin "extras_error", which matches no analytics branch in displayError, so only
        // the error dialog shows.
        if (extras != null && intent.getStringExtra(URL) != null) {

            macroBody = universalParserDeepLink()

            val origin = intent.getStringExtra(ORIGIN) ?: ""
            // Matching is by prefix and the first match wins, so an origin like
            // "add_to_diary_push" takes the diary branch; any unmatched origin shows the error
            // dialog.
            when {
                origin.startsWith("set_recommendations") -> { changeDiet() }
                origin.startsWith("intercom") -> { getUserProperties() }
                origin.startsWith(ADD_TO_DIARY) -> {
                    // A meal of "2" goes straight to addToDiary(2); a missing or non-numeric value
                    // such as "lunch" asks the user instead.
                    val meal = macroBody["meal"]?.toIntOrNull()
                    if (meal == null) {
                        showMealDialog()
                    } else {
                        addToDiary(meal)
                    }
                }
                else -> displayError(Throwable("No value in extras"), "extras_error")
            }
        } else {
            displayError(Throwable("No value in extras"), "extras_error")
        }
    }

    private fun showMealDialog() {
        SafeMaterialDialog(this@ChangeByLinkActivity)?.apply {
            title(R.string.select_a_meal)
            // With waitForPositiveButton the callback fires only after the select button is
            // pressed, and the list position becomes the meal number; cancelable(false) forces a
            // choice.
            listItemsSingleChoice(
                items = resources.getStringArray(R.array.meals_array).toList(),
                waitForPositiveButton = true) { _, index, _ ->
                addToDiary(index)
            }
            cancelable(false)
            positiveButton(R.string.select)
            show()
        }
    }

    private fun addToDiary(meal: Int) {
        mealIndex = meal
        // Meal 2 yields the event name "add_to_diary_2_".
        Analytics.changeDeepLinkEvent("${ADD_TO_DIARY}_${meal}_", macroBody["id"])
        // Written back so the map sent to the presenter holds the meal even when it came from the
        // dialog rather than the link.
        macroBody["meal"] = meal.toString()
        presenter.addToDiary(macroBody)
    }

    override fun addToDiarySuccess() {
        Analytics.customEvent("add_to_diary_success")
        // The constant already ends in an underscore, so meal 2 gives "add_to_diary_success__2_".
        Analytics.changeDeepLinkEvent("${RESPONSE_SUCCESS_ADD_DIARY}_${mealIndex}_",
            macroBody["id"])
        showAddToDiarySuccessDialog(macroBody["open_after"])
    }

    private fun changeDiet() {
        Analytics.changeDeepLinkEvent(CHANGE_DIET, macroBody["id"])
        presenter.changeDiet(macroBody)
    }

    override fun changeDietSuccessResponse(changeDietModelResponse: ChangeDietModelResponse) {
        Analytics.customEvent("change_diet_success")
        Analytics.changeDeepLinkEvent(RESPONSE_SUCCESS_DIET, macroBody["id"])
        // Without an id in the link the stored property is the literal "error".
        Analytics.setUserProperties(hashMapOf(Pair("diet_id", macroBody["id"] ?: "error")))
        // The name falls back to the single_challenge string; underscores become spaces in the
        // message, so "low_carb" reads "low carb".
        showChangeDietSuccessResponseDialog(
            macroBody["name"] ?: getString(R.string.single_challenge),
            macroBody["open_after"]
        )
    }

    /**
     * Only origins "add_to_diary" and "set_diet" log specific analytics; every origin ends in the
     * same error dialog using the code from DialogHelper.errorCode.
     */
    override fun displayError(throwable: Throwable, origin: String) {
        when (origin) {
            "add_to_diary" -> {
                Analytics.customEvent("add_to_diary_error")
                Analytics.changeDeepLinkEvent(
                    "${RESPONSE_ERROR_ADD_DIARY}_${mealIndex}_",
                    macroBody["id"]
                )
            }
            "set_diet" -> {
                Analytics.customEvent("change_diet_error")
                Analytics.changeDeepLinkEvent(RESPONSE_ERROR_DIET, macroBody["id"])
            }
        }
        showInternetAccessError(DialogHelper.errorCode(throwable))
    }

    /**
     * As task root this activity has nothing beneath it to return to, so it routes to the diary
     * when logged in and to login otherwise; in any other case it does nothing.
     */
    private fun isBaseActivity() {
        if (isTaskRoot) {
             if (Profile.getProfile().isLogged) {
                 RouTN.route(this, "diary"); return
             } else {
                 RouTN.route(this, "login"); return
             }
        }
    }

    internal fun finishAndVerifyStack() {
        isBaseActivity()
        this.finish()
    }

    private fun showInternetAccessError(errorCode: Int) {
        // The finishing check is repeated before show because the activity may start finishing
        // while the dialog is built.
        if (!isFinishing) {
            val dialog = MaterialDialog(this)
                .cancelable(false)
                .customView(R.layout.internet_error_dialog, scrollable = true)

            val view = dialog.getCustomView()
            view.findViewById<TextView>(R.id.internetErrorDialogTxt).text =
                getString(R.string.ok)
            DialogHelper.errorTxt(this, view.findViewById<TextView>(R.id.errorMsgDetailTxt), errorCode)
            // The OK text acts as the dialog's only button, since the dialog cannot be cancelled;
            // pressing it routes or simply finishes.
            view.findViewById<TextView>(R.id.internetErrorDialogTxt).setOnClickListener {
                finishAndVerifyStack()
            }

            if (!isFinishing) {
                dialog.show()
            }
        }
    }

    private fun showAddToDiarySuccessDialog(routeOpenAfter: String?) {
        if (!isFinishing) {
            SafeMaterialDialog(this)?.apply {
                title(R.string.success_added)
                message(R.string.meal_added_to_diary_success)
                cornerRadius(8f)
                cancelable(false)
                positiveButton(click = {
                    if (!routeOpenAfter.isNullOrEmpty()) {
                        RouTN.route(this@ChangeByLinkActivity, routeOpenAfter)
                    }
                    finishAndVerifyStack()
                })
                show()
            }
        }
    }

    private fun showChangeDietSuccessResponseDialog(challengeName: String,
                                                    routeOpenAfter: String?) {
        if (!isFinishing) {
            SafeMaterialDialog(this)?.apply {
                title(R.string.diet_changed_title)
                message(
                    text = "${getString(R.string.diet_changed_msg)} "
                            + challengeName.replace("_", " "))
                cornerRadius(8f)
                cancelable(false)
                positiveButton(R.string.ok, click = {
                    if (!routeOpenAfter.isNullOrEmpty()) {
                        RouTN.route(this@ChangeByLinkActivity, routeOpenAfter)
                    }
                    finishAndVerifyStack()
                })
                show()
            }
        }
    }

    override fun updateIntercomProperties() {
        // Each known type opens its own support route; a missing or unknown type falls back to
        // "consult_support", after which the activity finishes.
        when (macroBody["type"]) {
            "diet" -> {
                RouTN.route(this@ChangeByLinkActivity, "consult_support_diet")
            }
            "nutri" -> {
                RouTN.route(this@ChangeByLinkActivity, "client_experts_support_nutri")
            }
            "personal" -> {
                RouTN.route(this@ChangeByLinkActivity, "client_experts_support_trainer")
            }
            "fasting" -> {
                RouTN.route(this@ChangeByLinkActivity, "nutritional_support_fasting")
            }
            "retention" -> {
                RouTN.route(this@ChangeByLinkActivity, "chat_retention")
            }
            else -> {
                RouTN.route(this@ChangeByLinkActivity, "consult_support")
            }

        }
        finishAndVerifyStack()
    }

    private fun getUserProperties() {
        presenter.getUserProperties()
    }

    companion object {
        const val URL = "URL"
        const val ADD_TO_DIARY = "add_to_diary"
        const val CHANGE_DIET = "change_diet"
        const val ORIGIN = "ORIGIN"
        const val CHALLENGE_NAME = "CHALLENGE_NAME"
        const val OPEN_AFTER = "open_after"
        const val RESPONSE_SUCCESS_DIET = "change_diet_success_"
        const val RESPONSE_SUCCESS_ADD_DIARY = "add_to_diary_success_"
        const val RESPONSE_ERROR_DIET = "change_diet_error_"
        const val RESPONSE_ERROR_ADD_DIARY = "add_to_diary_error_"

        /**
         * Sets both extras that startChangeByLink requires; the origin string decides which action
         * runs once the activity resumes.
         */
        fun open(activity: Activity, url: String, origin: String) {
            val intent = Intent(activity, ChangeByLinkActivity::class.java)
            intent.putExtra(URL, url)
            intent.putExtra(ORIGIN, origin)
            activity.startActivity(intent)
        }
    }
}
