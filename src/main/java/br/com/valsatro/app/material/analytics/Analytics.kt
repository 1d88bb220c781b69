/*
 * Collects the app's analytics events in one singleton that forwards them to Firebase Analytics.
 * Most public methods build an event name from fixed text plus a meal, key, type or flag value and
 * hand it to customEvent or customEventWithParameters, which pass the name through safeSubstring
 * and slug before sending. Others call logEvent on the Firebase instance directly, so their names
 * and Bundles go out unchanged. Every send reads the analytics getter, which creates the instance
 * lazily and, while the profile is logged in, reapplies the profile id as user id. User properties
 * go through setUserProperties, which also forwards the campaign value to InstallReferralHelper.
 */
package br.com.valsatro.app.material.analytics

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.menu.NotificationType
import br.com.valsatro.app.activity.menu.ReminderType
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.mvp.data.preferences.EventsPreferences
import br.com.valsatro.app.util.BillingManager
import br.com.valsatro.app.util.InstallReferralHelper
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.slug
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.URL
import timber.log.Timber

object Analytics {
    /**
     * Cached instance, filled on first read of analytics; stays null until then.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Every event method reaches Firebase through this getter, so each send also refreshes the
     * user id.
     */
    private val analytics: FirebaseAnalytics
        get() {
            if (firebaseAnalytics == null)
                // Created from the application context, so the instance is not tied to any
                // activity's lifetime.
                firebaseAnalytics = FirebaseAnalytics.getInstance(ValsaTroApplication.context)

            // Runs on every access, not only on creation: if the user logs in after the instance
            // exists, the next event still sets the id on both Analytics and Crashlytics.
            if (Profile.getProfile().isLogged) {
                firebaseAnalytics!!.setUserId(Profile.getProfile().id.toString())
                FirebaseCrashlytics.getInstance().setUserId(Profile.getProfile().id.toString())
            }

            return firebaseAnalytics!!
        }

    /**
     * The success flag picks between two event names: the plain name for the attempt and the one
     * ending in "_suces" for the completed add. addMealPicture, addComment and addLocation use the
     * same pattern.
     */
    fun addFood(meal: Meal, success: Boolean = false) {
        val mealName = getPlgName(meal)
        customEvent((if (success) "plg_diary_add_food_${mealName}_suces" else "plg_diary_add_food_${mealName}"))
    }

    fun addMealPicture(meal: Meal, success: Boolean) {
        val mealName = getPlgName(meal)
        customEvent((if (success) "plg_diary_add_phot_${mealName}_suces" else "plg_diary_add_phot_${mealName}"))
    }

    /**
     * Takes the meal name as a raw String, unlike its siblings, so the caller controls the text
     * placed in the event name.
     */
    fun addComment(mealName: String, success: Boolean = false) {
        customEvent((if (success) "plg_diary_label_${mealName}_suces" else "plg_diary_label_${mealName}"))
    }

    fun addLocation(meal: Meal, success: Boolean = false) {
        val mealName = getPlgName(meal)
        customEvent((if (success) "plg_diary_location_${mealName}_suces" else "plg_diary_location_${mealName}"))
    }

    fun addWater() {
        customEvent("plg_diary_hidration_add_water")
    }

    fun updateNewFood() {
        customEvent("update_new_food")
    }

    fun logMealClick(meal: Meal) {
        customEvent("plg_diary_click_${getPlgName(meal)}")
    }

    fun logWaterClick() {
        customEvent("plg_diary_hidration_click_water")
    }

    fun logExerciseClick() {
        customEvent("plg_diary_click_workout")
    }

    fun logDiaryWeightClick() {
        customEvent("plg_diary_click_weight")
    }

    fun addExercise(success: Boolean) {
        customEvent((if (success) "plg_diary_add_workout_success" else "plg_diary_add_workout"))
    }

    fun addWeight(success: Boolean) {
        customEvent((if (success) "plg_diary_add_weight_success" else "plg_diary_add_weight"))
    }

    fun logTeaClick() {
        customEvent("plg_diary_hidration_click_tea")
    }

    /**
     * Sends only when EventsPreferences.isLastExceedAmountEventToday is false, and stores the new
     * timestamp before logging, so later calls stay silent while that flag reports true. Example:
     * 25.5f sends "plg_diary_carb_goal_exceed_25.5" and "plg_diary_carb_goal_exceed" with amount =
     * "25.5".
     */
    fun logDietAmountExceed(dietAmount: Float) {
        if (!EventsPreferences.isLastExceedAmountEventToday) {
            EventsPreferences.setDateTimeExceedAmountEvent()
            customEvent("plg_diary_carb_goal_exceed_$dietAmount")
            val params = HashMap<String, String>()
            params["amount"] = dietAmount.toString()
            customEventWithParameters("plg_diary_carb_goal_exceed", params)
        }
    }

    /**
     * A null key sends nothing. Otherwise it sends two events: a shared "feature_click" carrying
     * the key as a parameter, and a per-key "feature_click_<key>" name.
     */
    fun logDiaryFeatureClick(key: String?) {
        if (key != null) {
            val params = HashMap<String, String>()
            params["key"] = key
            customEventWithParameters("feature_click", params)
            customEvent("feature_click_$key")
        }
    }

    fun logDiaryFeatureRender(key: String?) {
        if (key != null) {
            customEvent("feature_render_$key")
        }
    }

    /**
     * Bypasses customEvent, so this name is sent without the cut and slug steps.
     */
    fun openApp() {
        analytics.logEvent("open_app", Bundle())
    }

    /**
     * A null or empty eventName becomes "no_event_name". Example: prefix "dl_" with null gives
     * "dl_no_event_name".
     */
    fun changeDeepLinkEvent(prefix: String, eventName: String? = null) {
        val validEventName = if (!eventName.isNullOrEmpty()) eventName else "no_event_name"
        customEvent("$prefix$validEventName")
    }

    fun addFood() {
        analytics.logEvent("add_food", Bundle())
    }

    fun addNewFood() {
        analytics.logEvent("add_new_food", Bundle())
    }

    fun addMealPicture() {
        analytics.logEvent("add_meal_picture", Bundle())
    }

    /**
     * Sends two events. The second has the id in its name and a null Bundle, and it skips
     * customEvent, so the id is not slugged.
     */
    fun logNewOnboarding(id: String) {
        analytics.logEvent("new_onboarding", Bundle().apply { putString("id", id) })
        analytics.logEvent("onboarding_$id", null)
    }

    fun logUpdateUserPropertiesError() {
        customEvent("plg_user_properties_error")
    }

    fun logReferrerMatchError(referrer: String) {
        val params = HashMap<String, String>()
        params["referrer"] = referrer
        customEventWithParameters("plg_referrer_match_error", params)
    }

    /**
     * Order matters: the campaign is stored as the "plg_campaign" user property first, which also
     * passes it to InstallReferralHelper through setUserProperties, and only then is the success
     * event sent.
     */
    fun logReferrerMatch(campaign: String) {
        val properties = HashMap<String, String>()
        properties["plg_campaign"] = campaign
        setUserProperties(properties)
        val params = HashMap<String, String>()
        params["campaign"] = campaign
        customEventWithParameters("plg_referrer_match_success", params)
    }

    fun logSuggestionGenerator(userIsSubscriber: Boolean) {
        customEvent((if (userIsSubscriber) "generate_suggestions_premium_click" else "generate_suggestions_free_click"))
    }

    fun logSuggestionGeneratorAgain() {
        customEvent("generate_again_suggestions_click")
    }

    fun logSeeSuggestion(userIsSubscriber: Boolean) {
        customEvent((if (userIsSubscriber) "diary_see_suggestions_premium" else "diary_see_suggestions_free"))
    }

    fun logWebViewFragmentShouldOverload(isAdded: Boolean) {
        customEvent((if (isAdded) "shouldOverloadIsAddedTrue" else "shouldOverloadIsAddedFalse"))
    }

    /**
     * Removes "Activity" and "activity" from the location before using it in both events. Example:
     * where "MainActivity", cause "timeout" sends "InstabilityError" with where = "Main" and an
     * event named "iErr_Main_timeout".
     */
    fun logInstabilityError(where: String, cause: String) {
        val cleanWhere = where.replace("Activity", "").replace("activity", "")
        val params = HashMap<String, String>()
        params["where"] = cleanWhere
        params["cause"] = cause
        customEventWithParameters("InstabilityError", params)
        customEvent("iErr_" + cleanWhere + "_" + cause)
    }

    fun logSetupClick() {
        customEvent("plg_more_setup_click")
    }

    fun logProfileEditClick() {
        customEvent("plg_more_setup_profile_click")
    }

    fun logProfilePhotoChange() {
        customEvent("plg_more_setup_profile_photo")
    }

    fun logInviteFriendsClick() {
        customEvent("plg_more_invite_click")
    }

    fun logRemindersClick() {
        customEvent("plg_more_alerts_reminders_click")
    }

    fun logNotificationsClick() {
        customEvent("plg_more_alerts_notifications_click")
    }

    fun logAlertsClick() {
        customEvent("plg_more_alerts_click")
    }

    fun logGroupsClick() {
        customEvent("plg_more_my_groups_click")
    }

    fun logGroupSubscribe() {
        customEvent("plg_more_my_groups_subscribe")
    }

    fun logGroupSend() {
        customEvent("plg_more_my_groups_send_message")
    }

    fun logGroupSendPhoto() {
        customEvent("plg_more_my_groups_send_photo")
    }

    fun logGroupSendMeal() {
        customEvent("plg_more_my_groups_send_meal")
    }

    fun logLivesClick() {
        customEvent("plg_more_classes_click")
    }

    fun logGroupLowCarbClick() {
        customEvent("plg_more_groups_low_carb_click")
    }

    fun logGroupLowCarbSend() {
        customEvent("plg_more_groups_low_carb_send")
    }

    fun logLowCarbGroupSendPhoto() {
        customEvent("plg_more_groups_low_carb_photo")
    }

    fun logLowCarbGroupSendMeal() {
        customEvent("plg_more_groups_low_carb_meal")
    }

    fun logMuteLowCarbGroup() {
        customEvent("plg_more_groups_low_carb_mute")
    }

    fun logMagazinesClick() {
        customEvent("plg_magazines_click")
    }

    fun logRecipesClick() {
        customEvent("plg_more_recipes_click")
    }

    fun logEbooksClick() {
        customEvent("plg_more_ebooks")
    }

    fun logContentClick() {
        customEvent("plg_more_content_click")
    }

    fun logChatClick() {
        customEvent("plg_more_chat_click")
    }

    fun logNutriChatClick() {
        customEvent("plg_nutri_chat_click")
    }

    fun logNutriFreeChatClick() {
        customEvent("plg_nutri_free_chat_click")
    }

    fun logProgramsMoreSupportClick() {
        customEvent("plg_more_programs")
    }

    fun logFitnessChatClick() {
        customEvent("plg_fitness_chat_click")
    }

    fun logFitnessFreeChatClick() {
        customEvent("plg_fitness_free_chat_click")
    }

    fun logSupportClick() {
        customEvent("plg_more_support_click")
    }

    fun logSupportChatClick() {
        customEvent("plg_more_support_click")
    }

    fun logMyDietClick(dietKey: String) {
        customEvent("plg_more_my_diet_card_click_$dietKey")
    }

    fun logMyDietKnowMore() {
        customEvent("plg_more_my_diet_know_more")
    }

    fun logMyDietKnowMoreSupport() {
        customEvent("plg_more_my_diet_know_more_support")
    }

    fun logMyDietSelect(dietKey: String) {
        customEvent("plg_more_my_diet_select_$dietKey")
    }

    fun logMyWeightOnMoreClick() {
        customEvent("plg_more_weight_click")
    }

    fun logFastingClick() {
        customEvent("plg_more_fasting_click")
    }

    fun logFastingRegisterClick() {
        customEvent("plg_more_fasting_register_click")
    }

    fun logFastingSupportClick() {
        customEvent("plg_more_fasting_support")
    }

    fun logFastingRegisterSuccess() {
        customEvent("plg_more_fasting_register_suces")
    }

    fun logMySubscriptionClick() {
        customEvent("plg_more_my_subscription_click")
    }

    fun logCancelSubscriptionClick() {
        customEvent("plg_more_cancel_renewal_click")
    }

    fun logSubscribeJessicaTips() {
        analytics.logEvent("subscribe_helena_tips", null)
    }

    /**
     * Integer division turns the duration into whole hours, dropping minutes, and each range then
     * maps to a bucket. Example: 46740 gives 12 and sends "_12h"; 46800 gives 13 and sends "_16h";
     * any value outside 0..18, including a negative one, falls into 24.
     */
    fun logFasting(fastingDuration: Long) {
        val hours = fastingDuration / 60 / 60
        val fastingType = when (hours) {
            in 0..12 -> 12
            in 13..16 -> 16
            in 17..18 -> 18
            else -> 24
        }
        customEvent("plg_more_fasting_start_${fastingType}h")
    }

    fun logWorkoutClick() {
        customEvent("plg_more_workout_click")
    }

    /**
     * A null key still sends an event, because a Kotlin string template writes null as "null",
     * e.g. "plg_more_workout_null_playwkt". The same holds for the other workout methods and
     * logMeetingStart.
     */
    fun logWorkoutPlay(key: String?) {
        customEvent("plg_more_workout_${key}_playwkt")
    }

    fun logWorkoutStart(key: String?) {
        customEvent("plg_more_workout_${key}_start")
    }

    fun logWorkoutComplete(key: String?) {
        customEvent("plg_more_workout_${key}_complete")
    }

    fun logWorkoutItemClick(key: String?) {
        customEvent("plg_more_workout_$key")
    }

    fun logReviewOpen() {
        customEvent("open_review")
    }

    fun logOpenReviewFromMain() {
        customEvent("open_review_from_main")
    }

    /**
     * The when is used as an expression over an enum, so it must cover every NotificationType;
     * adding a new type stops compilation until a branch is added here.
     */
    fun logNotificationChanged(type: NotificationType, value: Boolean) {
        val key = when (type) {
            NotificationType.LIKE -> "like"
            NotificationType.COMMENT -> "coment"
            NotificationType.FOLLOW -> "new_follow"
            NotificationType.FOLLOWING -> "updates"
            NotificationType.INSPIRATIONAL -> "inspirat"
            NotificationType.CONVERSATION -> "convers"
        }
        customEvent("plg_more_alerts_notific_${key}_${if (value) "on" else "off"}")
    }

    /**
     * Same exhaustive mapping as logNotificationChanged. Each ReminderType becomes the key placed
     * between the prefix and "_on" or "_off".
     */
    fun logReminderChanged(type: ReminderType, value: Boolean) {
        val key = when (type) {
            ReminderType.WATER -> "water"
            ReminderType.BREAKFAST -> "breakfast"
            ReminderType.MORNING -> "morning_snack"
            ReminderType.LUNCH -> "lunch"
            ReminderType.AFTERNOON -> "afternoon_snack"
            ReminderType.DINNER -> "dinner"
            ReminderType.MIDNIGHT -> "midnight_meal"
            ReminderType.WEIGHT -> "weight"
            ReminderType.WORKOUT -> "workout"
            ReminderType.PRE_WORKOUT -> "pre_workout"
            ReminderType.POS_WORKOUT -> "post_workout"
            ReminderType.WASH_HANDS -> "wash_hands"
            ReminderType.MENU -> "menu"
        }
        customEvent("plg_more_alerts_reminders_${key}_${if (value) "on" else "off"}")
    }

    fun logMenuCartClick() {
        customEvent("plg_menu_cart")
    }

    fun logAddAllMenuToDiary() {
        customEvent("plg_menu_add_all_to_diary")
    }

    /**
     * A null meal code sends nothing. Otherwise the code goes through Meal.valueOf and getPlgName
     * to form the suffix.
     */
    fun logAddMealSugestion(mealCode: Int?) {
        mealCode?.let {
            val meal: Meal = Meal.valueOf(it)
            customEvent("plg_menu_add_to_diary_" + getPlgName(meal))
        }
    }

    fun logChangeMealSugestion(mealCode: Int?) {
        mealCode?.let {
            val meal: Meal = Meal.valueOf(it)
            customEvent("plg_menu_see_other_" + getPlgName(meal))
        }
    }

    fun logMuteGroups() {
        customEvent("plg_more_groups_low_carb_mute")
    }

    fun logReport() {
        customEvent("plg_social_report")
    }

    fun logDaysInARowTriggered(days: Int) {
        customEvent("days_triggered_$days")
    }

    fun logDaysInARowTriggeredByOverwrite(days: Int) {
        customEvent("days_triggered_ov_$days")
    }

    /**
     * Sent with a raw name and a Bundle, so the code value is not slugged or cut.
     */
    fun logDeferrerFacebook(code: String) {
        val bundle = Bundle().apply { putString("deferrer", code) }
        analytics.logEvent("plg_facebook_deferrer_android", bundle)
    }

    /**
     * JvmStatic lets Java callers use Analytics.login(...) without going through INSTANCE. The
     * same applies to customEvent, invite and signUp.
     */
    @JvmStatic
    fun login(method: String) {
        val params = Bundle()
        params.putString("method", method)
        analytics.logEvent("login", params)
    }

    /**
     * Shared path for most named events: the name is passed through safeSubstring(0, 40), logged
     * in both its cut and TNUtil.slug forms, and sent as the slugged name with an empty Bundle.
     */
    @JvmStatic
    fun customEvent(event: String) {
        val _event = event.safeSubstring(0, 40)
        Timber.tag("TN-Analytics").d("Custom : $_event [" + TNUtil.slug(_event) + "]")
        analytics.logEvent(TNUtil.slug(_event), Bundle())
    }

    /**
     * Does the same name handling as customEvent, but the name sent is TNUtil.slug applied to the
     * result of slug. Each key and value is slugged, and only values are cut, to at most 100
     * characters. Keys are sent at full length.
     */
    fun customEventWithParameters(event: String, parameters: HashMap<String, String>) {
        val _event = event.safeSubstring(0, 40)
        Timber.tag("TN-Analytics").d("Custom with Params: $_event [" + slug(_event) + "]")
        val bundle = Bundle()
        for ((key, value) in parameters) {
            val paramKey = slug(key)
            var paramValue = slug(value)
            // Parameter values are limited to 100 characters
            if (paramValue.length > 100) paramValue = paramValue.substring(0, 100)
            Timber.tag("TN-Analytics").d("[$paramKey] = $paramValue")
            bundle.putString(paramKey, paramValue)
        }
        analytics.logEvent(TNUtil.slug(slug(_event)), bundle)
    }

    @JvmStatic
    fun invite(method: String) {
        val params = Bundle()
        params.putString("method", method)
        analytics.logEvent("invite", params)
    }

    fun logShareSuccess() {
        customEvent("plg_more_invite_success")
    }

    fun logLoginFromDB() {
        customEvent("login_from_db")
    }

    /**
     * The fragment id goes into the name without slug or cut, so the caller's text reaches
     * Firebase as given. The two blocked-feature methods below work the same way.
     */
    fun logFeatureClicked(fragmentId: String) {
        analytics.logEvent(fragmentId + "_clicked", null)
    }

    fun logBlockedFeatureClicked(fragmentId: String) {
        analytics.logEvent("blocked_clicked_$fragmentId", null)
    }

    fun logBlockedFeature(fragmentId: String) {
        analytics.logEvent("blocked_$fragmentId", null)
    }

    fun logCardWeightShow() {
        analytics.logEvent("card_weight_show", null)
    }

    fun logCardWeightOkPressed() {
        analytics.logEvent("card_weight_ok", null)
    }

    fun logCardWeightCancelPressed() {
        analytics.logEvent("card_weight_cancel", null)
    }

    fun logBackButtonPressed() {
        analytics.logEvent("close_app", null)
    }

    fun logCancelBackButtonPressed() {
        analytics.logEvent("cancel_close_app", null)
    }

    /**
     * Each meeting id produces its own event name, e.g. 42 gives "play_meeting_42".
     */
    fun logPlayMeeting(meetingId: Long) {
        analytics.logEvent("play_meeting_$meetingId", null)
    }

    fun logMeetingStart(typeTitle: String?) {
        customEvent("plg_more_classes_start_$typeTitle")
    }

    fun addAllMealSuggestions() {
        analytics.logEvent("add_all_meal_suggestions", Bundle())
    }

    /**
     * Unlike logChangeMealSugestion, this sends the raw meal type as an int parameter on one fixed
     * event name.
     */
    fun changeMealSuggestion(mealType: Int) {
        val params = Bundle()
        params.putInt("mealType", mealType)
        analytics.logEvent("change_meal_suggestion", params)
    }

    fun addMealSuggestion(mealType: Int) {
        val params = Bundle()
        params.putInt("mealType", mealType)
        analytics.logEvent("add_meal_suggestion", params)
    }

    fun share(method: String) {
        val params = Bundle()
        params.putString("method", method)
        analytics.logEvent("share", params)
    }

    fun shareInstagram() {
        customEvent("plg_social_share_insta")
    }

    fun share() {
        customEvent("plg_social_share")
    }

    @JvmStatic
    fun signUp(method: String) {
        val params = Bundle()
        params.putString("method", method)
        analytics.logEvent("sign_up", params)
    }

    fun mealComment() {
        customEvent("plg_social_comment")
    }

    fun groupComment() {
        analytics.logEvent("group_comment", Bundle())
    }

    fun groupJoin() {
        analytics.logEvent("group_join", Bundle())
    }

    fun groupLeave() {
        analytics.logEvent("group_leave", Bundle())
    }

    fun groupMute() {
        analytics.logEvent("group_mute", Bundle())
    }

    fun groupSendImage() {
        analytics.logEvent("group_send_image", Bundle())
    }

    fun groupSendMeal() {
        analytics.logEvent("group_send_meal", Bundle())
    }

    fun groupUnmute() {
        analytics.logEvent("group_unmute", Bundle())
    }

    fun mealReport() {
        analytics.logEvent("meal_report", Bundle())
    }

    fun mealUnlike() {
        analytics.logEvent("meal_unlike", Bundle())
    }

    fun mealLike() {
        customEvent("plg_social_like")
    }

    fun mealView() {
        analytics.logEvent("meal_view", Bundle())
    }

    fun profileFollow() {
        customEvent("plg_social_follow")
    }

    fun profileUnfollow() {
        customEvent("plg_social_unfollow")
    }

    fun profileView() {
        analytics.logEvent("profile_view", Bundle())
    }

    fun openSuggestions() {
        analytics.logEvent("open_suggestions", Bundle())
    }

    fun logScreenView(screen: String?) {
    }

    /**
     * Sends the caller's Bundle under the caller's name unchanged. Nothing is truncated or slugged
     * here.
     */
    fun sendInappEvents(bundle: Bundle, firebaseName: String) {
        analytics.logEvent(firebaseName, bundle)
    }

    /**
     * Every call is written to the ALLREQUESTS log, but only response codes of 400 or more reach
     * analytics. A null activity is recorded as "screen".
     */
    fun sendRequestError(activity: AppCompatActivity?, responseCode: Int, url: URL) {
        var where = "screen"
        if (activity != null) {
            where = activity.javaClass.simpleName.replace("Activity", "")
        }

        // Drops the "/api/v4/" prefix and turns each remaining slash into an underscore. Example:
        // LoginActivity, 404, path "/api/v4/user/profile" gives where "Login" and path
        // "user_profile".
        val path = url.path.replace("/api/v4/", "").replace("/", "_")
        Timber.tag("ALLREQUESTS").d("WHERE = $where [$responseCode] => $path")
        if (responseCode >= 400) {
            Timber.tag("ALLREQSERROR").d("WHERE = $where [$responseCode] => $path")

            // Sends the same failure twice: once with where, path and code as parameters, and once
            // with all three joined into the name, e.g. "z_Login404user_profile".
            customEventWithParameters(
                "request_error",
                hashMapOf("where" to where, "path" to path, "cause" to responseCode.toString())
            )

            customEvent("z_$where$responseCode$path")
        }
    }

    /**
     * Single entry point for user properties. Each property is sent separately, and two keys get
     * extra handling.
     */
    fun setUserProperties(properties: HashMap<String, String>) {
        for ((key1, value) in properties) {
            // Keys longer than 24 characters go through safeSubstring(0, 24). Only the name sent
            // uses this shortened key; the branch checks below compare the original key1.
            val key = if (key1.length > 24) key1.safeSubstring(0, 24) else key1

            // "plg_user_id" sets the Analytics user id and also stores the same value as an
            // ordinary property.
            if (key1 == "plg_user_id") {
                Timber.tag("TN-Analytics").d("Set User ID : $value")
                analytics.setUserId(value)
                analytics.setUserProperty(key, value)
            } else if (key1 == "plg_campaign") {
                Timber.tag("TN-Analytics").d("Set User Property : [$key] = $value")

                analytics.setUserProperty(key, value)

                // The campaign is also passed to InstallReferralHelper, so any caller that sets
                // "plg_campaign" updates that helper as well as Analytics.
                InstallReferralHelper.Static.setUserCampaign(value)
            } else {
                Timber.tag("TN-Analytics").d("Set User Property : [$key] = $value")

                analytics.setUserProperty(key, value)
            }
        }
    }

    /**
     * Sends the given name, then a second copy in which every "all" is replaced by "subsc" or
     * "free" depending on BillingManager.userIsSubscriber(). Example: "fasting_all_start" also
     * sends "fasting_subsc_start" for a subscriber. If the name has no "all", the same name is
     * sent twice.
     */
    fun fastingEvents(eventName: String) {
        customEvent(eventName)
        if (BillingManager.userIsSubscriber())
            customEvent(eventName.replace("all", "subsc"))
        else
            customEvent(eventName.replace("all", "free"))
    }
}
