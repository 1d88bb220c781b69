package br.com.valsatro.app.mvp.data.model

import br.com.valsatro.app.api.RxApi.model.TagAlertFoodList
import br.com.valsatro.app.api.RxApi.model.TagFood
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One food of a search result with its measures, its tags and its alerts.
 */
data class ItemResultEntity(
    var food: FoodEntity = FoodEntity(),
    var measures: MutableList<MeasureEntity> = mutableListOf(),
    var tags: List<TagFood> = emptyList(),
    @SerializedName("alert_tags") var alertTags: TagAlertFoodList? = null
) : Serializable
