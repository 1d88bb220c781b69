package br.com.valsatro.app.mvp.data.model

/**
 * A menu methodology the user can pick, with the levels it offers in its measure.
 */
data class MenuListDetailEntity(
    var name: String = "",
    var methodology: String = "",
    var values: List<Double> = listOf(),
    var measure: String = ""
)

data class MenuListEntity(var results: List<MenuListDetailEntity> = listOf())
