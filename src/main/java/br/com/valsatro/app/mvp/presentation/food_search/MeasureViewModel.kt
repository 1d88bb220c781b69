package br.com.valsatro.app.mvp.presentation.food_search

/**
 * One measure of a food, as shown (e.g. "1 colher de sopa").
 */
data class MeasureViewModel(var description: String = "")
