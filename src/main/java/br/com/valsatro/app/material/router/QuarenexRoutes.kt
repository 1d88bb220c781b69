/*
 * Registers with the quarenex Router every route the app itself answers for, once mount() is
 * called. Each registration gives Router a pattern, a name and a RouteAction. The action receives
 * the context, the matched url, its parsed parameters, a bundle, the current activity and an open
 * callback that starts an intent. Private helpers build three kinds of action: hand the route on
 * to RouTN under a new name, start a module activity with the parameters as an extra, or open a
 * fragment key inside MainDrawerActivity. The login and event routes are mounted directly. Actions
 * that need an AppCompatActivity get one from appActivity and do nothing when it yields null.
 */
package br.com.valsatro.app.material.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.quarenex.app.programs.ui.ProgramsDiscoverActivity
import br.com.quarenex.app.programs.ui.ProgramsSearchActivity
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.app_components.models.NeedUpdate
import br.com.quarenex.chat.ChatActivity
import br.com.quarenex.diary.DayActivity
import br.com.quarenex.eating.ui.day.DayMealsActivity
import br.com.quarenex.eating.ui.menu.ShoppingListActivity
import br.com.quarenex.meditation.ui.MeditationDetailsActivity
import br.com.quarenex.meditation.ui.MeditationStreamingActivity
import br.com.quarenex.meditation.ui.MeditationsDiscoveryActivity
import br.com.quarenex.router.Router
import br.com.quarenex.utility.ui.UtilityActivity
import br.com.quarenex.workout.ui.TrainingDetailsActivity
import br.com.quarenex.workout.ui.TrainingDiscoveryActivity
import br.com.quarenex.workout.ui.WorkoutDetailActivity
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.login.LoginChatActivity
import br.com.valsatro.app.material.base.activity.drawer.FirstScreen
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.model.Profile
import org.greenrobot.eventbus.EventBus

/**
 * The parameters in the order Router hands them to a mounted action: context, matched url, parsed
 * parameters, extras bundle, the current activity if any, and a callback that starts an intent.
 */
private typealias RouteAction = (Context, String, HashMap<String, String>, Bundle, Activity?, (Intent) -> Unit) -> Unit

/**
 * The routes of the quarenex modules, mounted at start: those the modules send that only the app
 * opens, and each module screen as "<resource>.<screen>", its query handed on as QUERY_PARAMETERS.
 */
object QuarenexRoutes {
    /**
     * Extra key under which toActivity and toDrawer hand the route's parsed parameters to the
     * opened screen.
     */
    private const val QUERY_PARAMETERS = "QUERY_PARAMETERS"
    /**
     * Bundle key toDrawer reads for the title of the drawer screen; absent, the title is null.
     */
    private const val ITEM_TITLE = "DIARY_ITEM_TITLE"

    fun mount() {
        // Both main and default lead to the drawer's configured first screen, whatever the route
        // carried.
        toRouTN("main") { FirstScreen.DEFAULT_FIRST_SCREEN }
        toRouTN("default") { FirstScreen.DEFAULT_FIRST_SCREEN }
        toRouTN("settings") { "settings" }
        toRouTN("paywall") { "paywall" }
        // The receiver is the whole matched url, and everything after "url=" is kept, so
        // webview?url=abc&d=1 becomes webview/abc&d=1 with the url's own query intact.
        toRouTN("webview?url=*") { "webview/" + substringAfter("url=") }
        toRouTN("chat_update_user_properties/?type=:type") {
            // Only the value "personal" picks trainer support; any other type, or none, falls to
            // nutrition support.
            if (it["type"] == "personal") "client_experts_support_trainer" else "client_experts_support_nutri"
        }
        // Login goes through the open callback, carrying the bundle's extras into
        // LoginChatActivity.
        Router.mount("login", "LoginChat") { context, _, _, bundle, _, open ->
            open(Intent(context, LoginChatActivity::class.java).putExtras(bundle))
        }
        Router.mount("logout", "Logout") { context, _, _, _, current, _ ->
            appActivity(context, current)?.let { Profile.getProfile().logout(it) }
        }
        Router.mount("summer_challenge", "ChallengeSummer") { context, _, _, bundle, current, _ ->
            appActivity(context, current)?.let {
                MainDrawerActivity.startDrawerActivity(it, "summer_challenge", bundle)
            }
        }
        toDrawer("summer_challenge_classic", "summer_challenge_classic")
        // Event routes open no screen; they post an event on the default EventBus for whoever
        // listens.
        Router.mount("event.enroll", "EnrollUpdate") { _, _, _, _, _, _ -> EventBus.getDefault().post(EnrollUpdate()) }
        Router.mount("external?route=updateHome", "NeedUpdate") { _, _, _, _, _, _ -> EventBus.getDefault().post(NeedUpdate()) }

        // Module screens: each name below is reachable bare and with a query, through mountScreen.
        toActivity("programs.discover", ProgramsDiscoverActivity::class.java)
        toActivity("programs.search", ProgramsSearchActivity::class.java)
        toDrawer("programs.detail", "ProgramsDetailFragment")
        toActivity("diary.day", DayActivity::class.java)
        toDrawer("journey.calendar", "JourneyFragment")
        toActivity("meditations.discovery", MeditationsDiscoveryActivity::class.java)
        toActivity("meditations.detail", MeditationDetailsActivity::class.java)
        toActivity("meditations.play", MeditationStreamingActivity::class.java)
        toActivity("trainings.discovery", TrainingDiscoveryActivity::class.java)
        toActivity("trainings.detail", TrainingDetailsActivity::class.java)
        toActivity("workouts.detail", WorkoutDetailActivity::class.java)
        toActivity("eating.day", DayMealsActivity::class.java)
        toDrawer("eating.meal", "EatingMealDetailsFragment")
        toActivity("eating.shopping_list", ShoppingListActivity::class.java)
        toActivity("utility", UtilityActivity::class.java)
        toActivity("cdichat", ChatActivity::class.java)
    }

    /** Mounts a screen at name, with a query or without. */
    private fun mountScreen(name: String, action: RouteAction) {
        Router.mount(name, name, action)
        // The "?*" pattern is the same name followed by any query, so "diary.day" and
        // "diary.day?x=1" reach one action under one name.
        Router.mount("$name?*", name, action)
    }

    private fun toActivity(name: String, activity: Class<out Activity>) = mountScreen(name) { context, _, params, bundle, _, open ->
        open(Intent(context, activity).putExtras(bundle).putExtra(QUERY_PARAMETERS, params))
    }

    /** A screen that no activity holds opens in the main screen, titled by the item that routed there. */
    private fun toDrawer(name: String, key: String) = mountScreen(name) { context, _, params, bundle, current, _ ->
        appActivity(context, current)?.let {
            // The parameters are put into the same bundle that MainDrawerActivity receives, so
            // they travel with the caller's other extras.
            bundle.putSerializable(QUERY_PARAMETERS, params)
            MainDrawerActivity.startDrawerActivity(it, key, bundle, true, bundle.getString(ITEM_TITLE))
        }
    }

    /** Mounts pattern to the RouTN route that target gives for the route (its receiver) and its parameters. */
    private fun toRouTN(pattern: String, target: String.(HashMap<String, String>) -> String) {
        // Pattern and name are the same string for these routes.
        Router.mount(pattern, pattern) { context, url, params, bundle, current, _ ->
            appActivity(context, current)?.let { RouTN.route(it, url.target(params), bundle) }
        }
    }

    /**
     * Prefers the routing context, then the current activity, then the application's tracked
     * activity; null when neither of the first two is an AppCompatActivity and the application
     * holds none.
     */
    private fun appActivity(context: Context, current: Activity?): AppCompatActivity? =
        context as? AppCompatActivity ?: current as? AppCompatActivity ?: ValsaTroApplication.activity
}
