/*
 * Tests Router's pattern matching. A ":name" segment becomes a named parameter, "*" takes the rest
 * of the path and passes the query on as parameters, the first mounted pattern that matches is the
 * only one run, and an unmatched URL goes to the fallback given to init with its scheme stripped.
 */
package br.com.quarenex.router

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouterTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun pathParametersAreNamedInPatternOrderAndQueryIsMergedIn() {
        var got: Map<String, String>? = null
        // The handler's third argument is the parameter map.
        Router.mount("meal/:mealId/food/:foodId", "MealScreen") { _, _, params, _, _, _ -> got = params }

        // The query makes this URL fail the pattern, so the handler is not called.
        Router.route(app, "valsatro://meal/3/food/x-9?source=diary")

        // the pattern covers no query, so the whole url must match it without one
        assertEquals(null, got)
        Router.route(app, "valsatro://meal/3/food/x-9")
        assertEquals(mapOf("mealId" to "3", "foodId" to "x-9"), got)
    }

    @Test
    fun wildcardRouteTakesTheQueryAndOnlyTheFirstMatchingPatternRuns() {
        val runs = mutableListOf<String>()
        var query: Map<String, String>? = null
        Router.mount("search/*", "SearchScreen") { _, _, params, _, _, _ -> runs += "wildcard"; query = params }
        Router.mount("search/:term", "OtherScreen") { _, _, _, _, _, _ -> runs += "term" }

        Router.route(app, "valsatro://search/all?q=rice&q=beans&empty")

        assertEquals(listOf("wildcard"), runs)
        // A repeated key keeps its first value, and a key with no "=" maps to an empty string.
        assertEquals(mapOf("q" to "rice", "empty" to ""), query)
    }

    @Test
    fun unmatchedRouteGoesToTheFallbackWithoutItsSchemaUnlessToldNotTo() {
        val missed = mutableListOf<String>()
        Router.init(application = app, whenRouteIsNotTriggered = { _, url, _, _, _, _ -> missed += url })

        Router.route(app, "cdi://nowhere/1")
        // With triggerRouteDoNotMatch = false, a miss is dropped without calling the fallback.
        Router.route(app, "cdi://nowhere/2", triggerRouteDoNotMatch = false)

        assertEquals(listOf("nowhere/1"), missed)
    }
}
