/*
 * Exception with no message or cause; callers tell it apart only by its type.
 */
package br.com.valsatro.app.mvp.data.network.exception

class NoInternetException : Exception()
