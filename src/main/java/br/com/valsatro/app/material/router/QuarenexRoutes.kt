package br.com.valsatro.app.material.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import br.com.quarenex.router.Router
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.login.LoginChatActivity
import br.com.valsatro.app.material.base.activity.drawer.FirstScreen
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.model.Profile

/**
 * The routes the quarenex modules send to their Router that only the app opens: mounted at start
 * so that they reach the app's screens.
 */
object QuarenexRoutes {

    fun mount() {
        toRouTN("main") { FirstScreen.DEFAULT_FIRST_SCREEN }
        toRouTN("default") { FirstScreen.DEFAULT_FIRST_SCREEN }
        toRouTN("settings") { "settings" }
        toRouTN("paywall") { "paywall" }
        toRouTN("webview?url=*") { "webview/" + it["url"] }
        toRouTN("chat_update_user_properties/?type=:type") {
            if (it["type"] == "personal") "client_experts_support_trainer" else "client_experts_support_nutri"
        }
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
    }

    /** Mounts pattern to the RouTN route that target gives for the route's parameters. */
    private fun toRouTN(pattern: String, target: (HashMap<String, String>) -> String) {
        Router.mount(pattern, pattern) { context, _, params, bundle, current, _ ->
            appActivity(context, current)?.let { RouTN.route(it, target(params), bundle) }
        }
    }

    private fun appActivity(context: Context, current: Activity?): AppCompatActivity? =
        context as? AppCompatActivity ?: current as? AppCompatActivity ?: ValsaTroApplication.activity
}
