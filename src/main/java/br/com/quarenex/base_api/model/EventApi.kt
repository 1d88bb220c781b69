/*
 * Nullable event name, string parameters and adjustEventId; a Serializable data class compared by
 * value.
 */
package br.com.quarenex.base_api.model

import com.google.gson.internal.LinkedTreeMap
import java.io.Serializable

data class EventApi(
    val name: String?,
    val params: LinkedTreeMap<String, String>?,
    val adjustEventId: String?
) : Serializable
