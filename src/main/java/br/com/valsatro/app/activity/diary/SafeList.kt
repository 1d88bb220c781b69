/*
 * Wraps list indexing in try/catch, so an index outside the list yields false or null instead of
 * throwing.
 */
package br.com.valsatro.app.activity.diary

object SafeList {
    fun <T> isSafeToGet(list: List<T>, index: Int): Boolean {
        return try {
            // Also false when the index is valid but the element stored there is null.
            list[index] != null
        } catch (e: Exception) {
            false
        }
    }

    fun <T> safeGet(list: List<T>, index: Int): T? {
        return try {
            list[index]
        } catch (e: Exception) {
            null
        }
    }
}
