package br.com.valsatro.app.api.RxApi.model

import java.io.Serializable

/**
 * The tags of one food, passed between screens.
 */
data class TagFoodList(val tags: List<TagFood>) : Serializable
