package br.com.quarenex.base_api.extensions

import com.google.gson.JsonElement
import org.json.JSONArray
import org.json.JSONObject

/** True when [key] was there; it is removed, so the same key is taken once. */
fun HashMap<String, String>.checkIfContainsAndRemove(key: String): Boolean =
    containsKey(key).also { remove(key) }

fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { key ->
    when (val value = get(key)) {
        is JSONObject -> value.toMap()
        is JSONArray -> (0 until value.length()).map { value.get(it) }
        JSONObject.NULL -> null
        else -> value
    }
}

/** A JSON string's text without its quotes; other elements as JSON. */
fun JsonElement?.toStringWithoutQuotes(): String =
    if (this != null && isJsonPrimitive && asJsonPrimitive.isString) asString else toString()
