package br.com.valsatro.app.api.RxApi.model

/**
 * A barcode and the name of the food it belongs to, as saved on the server.
 */
class BarCode {
    var BarCode: String? = null
    var foodName: String? = null
}
