package br.com.valsatro.app.api.RxApi.model

import java.io.Serializable

/**
 * The alerts of one food; they are shown only when visible is set.
 */
data class TagAlertFoodList(
    val tags: List<TagAlertFood>,
    val visible: Boolean
) : Serializable
