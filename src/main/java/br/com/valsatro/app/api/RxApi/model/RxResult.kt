package br.com.valsatro.app.api.RxApi.model

/**
 * A food found by its barcode, with its measures; food is null when the code is unknown.
 */
data class RxResult(
    var food: RxFood? = null,
    var measures: List<RxMeasure> = emptyList()
)
