package br.com.valsatro.app.api.RxApi.model

/**
 * The nutritionist's tip about a food.
 */
data class JessicaTipEntity(@JvmField val hint: String? = null)
