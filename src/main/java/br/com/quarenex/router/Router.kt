/*
 * Maps URL patterns to navigation actions and sends route strings to them. init stores the schema
 * and the hooks, and registers lifecycle callbacks that track the most recent activity; mount adds
 * a pattern with its action and screen name. route strips the schema, tests each mounted pattern
 * as a regex in mount order, and pulls out named path segments and query parameters. For the first
 * match it runs beforeRoute, then the action, then afterRoute; when nothing matches, the optional
 * fallback gets the call instead. Each action receives a callback that starts an Intent from the
 * current activity, or from the given context in a new task.
 */
package br.com.quarenex.router

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.util.regex.Matcher
import java.util.regex.Pattern

@SuppressLint("StaticFieldLeak")
object Router {

    var SCHEMA = "cdi"
    /**
     * Maps each pattern to its action; mutableMapOf keeps insertion order, so route tries patterns
     * in mount order, and mounting a pattern again replaces its action.
     */
    private val routeMap = mutableMapOf<String, (context: Context, url: String, params: HashMap<String, String>, bundle: Bundle, currentActivity: Activity?, callback: (Intent) -> Unit) -> Unit>()
    private var whenRouteIsNotTriggered: ((context: Context, url: String, params: HashMap<String, String>, bundle: Bundle, currentActivity: Activity?, callback: (Intent) -> Unit) -> Unit)? = null
    private var beforeRoute: ((Context, String?, params: HashMap<String, String>, Activity?, String?) -> Unit)?
            = null
    private var afterRoute: ((Context, String?, params: HashMap<String, String>, Activity?, String?) -> Unit)?
            = null
    private lateinit var application: Application
    internal var lastOpenedActivity: Activity? = null
    /**
     * Maps each pattern to its screen name, which is passed to beforeRoute and afterRoute.
     */
    val screenMap: LinkedHashMap<String, String> = linkedMapOf()

    /**
     * Builds a name-to-value map from the query, where a parameter with no value maps to an empty
     * string; if reading the names throws, the map comes back empty.
     */
    private fun splitQuery(url: Uri): HashMap<String, String> {
        val query_pairs = HashMap<String, String>()
        val keys = mutableSetOf<String>()


        try {
            keys.addAll(url.queryParameterNames)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        for (key in keys) {
            query_pairs[key] = url.getQueryParameter(key) ?: ""
        }


        return query_pairs
    }

    /**
     * Null or empty input gives an empty map without parsing.
     */
    private fun splitQuery(urlString: String?): HashMap<String, String> {
        return when {
            urlString == null || urlString.isEmpty() -> hashMapOf()
            else -> {
                val url = Uri.parse(urlString)
                splitQuery(url)
            }
        }
    }

    fun init(
        schema: String = "cdi",
        beforeRoute: ((context: Context, url: String?, params: HashMap<String, String>, currentActivity: Activity?, screen: String?) -> Unit)? = null,
        afterRoute: ((context: Context, url: String?, params: HashMap<String, String>, currentActivity: Activity?, screen: String?) -> Unit)? = null,
        application: Application,
        whenRouteIsNotTriggered: ((context: Context, url: String, params: HashMap<String, String>, bundle: Bundle, currentActivity: Activity?, callback: (Intent) -> Unit) -> Unit)? = null
    ) {
        this.SCHEMA = schema
        this.beforeRoute = beforeRoute
        this.afterRoute = afterRoute
        this.application = application
        this.whenRouteIsNotTriggered = whenRouteIsNotTriggered
        // Tracks the activity last created or resumed; nothing here clears it, so route checks
        // isFinishing before using it.
        this.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                lastOpenedActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                lastOpenedActivity = activity
            }
        })
    }

    fun mount(uriPattern: String, activityName: String, action: (context: Context, url: String, params: HashMap<String, String>, bundle: Bundle, currentActivity: Activity?, callback: (Intent) -> Unit) -> Unit) {
        routeMap[uriPattern] = action
        screenMap[uriPattern] = activityName
    }

    fun route(
        context: Context?,
        route: String,
        params: Bundle? = null,
        triggerRouteDoNotMatch: Boolean = true
    ) {
        // Without a context nothing can be started, so the call does nothing.
        context ?: return
        val url = route.replace("$SCHEMA://", "", false)

        // A finishing activity is ignored, so openActivity falls back to the context with
        // FLAG_ACTIVITY_NEW_TASK.
        val currentActivity = lastOpenedActivity?.takeUnless { it.isFinishing }

        var routeParams = hashMapOf<String, String>()

        val openActivity = { intent: Intent ->
            if (currentActivity != null) {
                currentActivity.startActivity(intent)
            } else {
                context.startActivity(intent.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }

        // any stops at the first pattern that matches, so only one action runs.
        val isRouteMatched = routeMap.keys.any {
            val regex = it
                .replace("\\*".toRegex(), "(.*)") // replace * with wildcard
                .replace(":(\\w*)".toRegex(), "([\\\\w-]*)") // replace :fooBar to wildcard
                .replace("\\?".toRegex(), "\\\\?")
            val keyList = mutableListOf<String?>()

            if (Pattern.matches(regex, url)) {

                val keyPattern: Pattern = Pattern.compile("\\*|:(\\w*)")
                val keyMatcher: Matcher = keyPattern.matcher(it)

                while (keyMatcher.find()) {
                    // a wildcard adds null, so keyList stays aligned with the capture groups
                    keyList.add(keyMatcher.group(1))

                }

                routeParams = hashMapOf()
                val pattern: Pattern = Pattern.compile(regex)
                val matcher: Matcher = pattern.matcher(url)
                if (matcher.find()) {

                    if (keyList.size > 0) {

                        // capture groups start at 1, key names are in pattern order
                        for (index in 0 until matcher.groupCount()) {
                            // With url "user/42/posts", group 1 gives id=42 and the wildcard's
                            // group 2 is skipped.
                            val key = keyList.getOrNull(index) ?: continue
                            matcher.group(index + 1)?.apply {
                                routeParams[key] = this
                            }
                        }
                    }
                }

                // Query parameters come from the full route and overwrite path keys with the same
                // name.
                routeParams.putAll(splitQuery(route))
                routeMap[it]?.let { action ->
                    beforeRoute?.invoke(context, url, routeParams, currentActivity, screenMap[it])
                    action.invoke(context, url, routeParams, params ?: Bundle(), currentActivity, openActivity)
                    afterRoute?.invoke(context, url, routeParams, currentActivity, screenMap[it])
                    true
                } ?: false
            } else {
                false
            }
        }
        // The fallback receives an empty routeParams map, since the map is only filled when a
        // pattern matches.
        if (isRouteMatched.not() && triggerRouteDoNotMatch) whenRouteIsNotTriggered?.invoke(context, url, routeParams, params
                ?: Bundle(), currentActivity, openActivity)

    }

}
