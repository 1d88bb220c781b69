package br.com.valsatro.app.util

/**
 * The HTTP status of the last answer of BaseApi's clients.
 */
object RequestManager {
    @JvmField
    var STATUS_CODE: Int = 0
}
