package br.com.valsatro.app.mvp.data.model

import java.io.Serializable

/**
 * One food of a search result with its measures.
 */
data class ItemResultEntity(
    var food: FoodEntity = FoodEntity(),
    var measures: MutableList<MeasureEntity> = mutableListOf()
) : Serializable
