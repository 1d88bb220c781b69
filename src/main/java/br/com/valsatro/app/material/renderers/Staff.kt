/*
 * Holds a message author's staff badge image URL and description, both optional.
 */
package br.com.valsatro.app.material.renderers

data class Staff(val image: String?, val description: String?)
