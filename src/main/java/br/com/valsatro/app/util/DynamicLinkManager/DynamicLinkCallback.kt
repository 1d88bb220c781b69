/*
 * Reports link-handling outcomes; afterLinkHandle is optional and does nothing by default.
 */
package br.com.valsatro.app.util.DynamicLinkManager

interface DynamicLinkCallback {
    fun whenThereIsNoLink()
    fun afterLinkHandle() {}
}
