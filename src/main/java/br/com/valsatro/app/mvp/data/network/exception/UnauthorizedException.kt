/*
 * Plain exception subclass without message or cause, recognized by its type alone.
 */
package br.com.valsatro.app.mvp.data.network.exception

class UnauthorizedException : Exception()
