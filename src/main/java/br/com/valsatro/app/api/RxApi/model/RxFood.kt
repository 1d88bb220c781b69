package br.com.valsatro.app.api.RxApi.model

/**
 * A food as the Rx API sends it; nutrients are per 100 g.
 */
data class RxFood(
    var id: Int = 0,
    var description: String = "",
    var category: String? = null,
    var energy: Double = 0.0,
    var carbohydrate: Double = 0.0,
    var protein: Double = 0.0,
    var fat: Double = 0.0,
    var fiber: Double = 0.0
)
