package br.com.valsatro.app.material.screens.food

import javax.inject.Inject

/**
 * The barcode side of the food list, handed to BarCodePresenter by its Dagger factory.
 */
class BarCodeApi @Inject constructor()
