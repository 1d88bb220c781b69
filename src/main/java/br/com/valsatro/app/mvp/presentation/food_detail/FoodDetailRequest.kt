/*
 * Holds the API id of the food the presenter loads; 0 when unset.
 */
package br.com.valsatro.app.mvp.presentation.food_detail

data class FoodDetailRequest(var idApi: Long = 0)
