package br.com.valsatro.app.mvp.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A server food; nutrients per 100 g of its measures, -1 when the server has no value.
 */
data class FoodEntity(
    @SerializedName("id") var idApi: Long = 0,
    var description: String = "",
    var category: String? = null,
    var font: String = "",
    var energy: Float = -1f,
    var carbohydrate: Float = -1f,
    var protein: Float = -1f,
    var fat: Float = -1f,
    @SerializedName("fat_sat") var fatSat: Float = -1f,
    @SerializedName("fat_trans") var fatTrans: Float = -1f,
    var fiber: Float = -1f,
    var sugar: Float = -1f,
    var sodium: Float = -1f,
    var calcium: Float = -1f,
    var iron: Float = -1f,
    var measures: List<MeasureEntity> = listOf()
) : Serializable
