package br.com.valsatro.app.mvp.data.model

/**
 * Parallel lists of the menu dialog: index i of each describes the same methodology.
 */
class MenuDialogInfos {
    val methodologyNameArr: MutableList<String> = mutableListOf()
    val methodologyIdNameArr: MutableList<String> = mutableListOf()
    val methodologyValuesArr: MutableList<List<Double>> = mutableListOf()
    val methodologyValueNameArr: MutableList<List<String>> = mutableListOf()
}
