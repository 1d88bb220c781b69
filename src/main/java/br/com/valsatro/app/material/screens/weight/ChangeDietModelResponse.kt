package br.com.valsatro.app.material.screens.weight

/**
 * Answer of the change-diet link; the screen reads nothing from it beyond its arrival.
 */
class ChangeDietModelResponse
