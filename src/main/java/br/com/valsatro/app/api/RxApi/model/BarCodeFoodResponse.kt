package br.com.valsatro.app.api.RxApi.model

/**
 * The name of a product looked up by its barcode; description is set when success is.
 */
data class BarCodeFoodResponse(
    val success: Boolean = false,
    val description: String? = null
)
