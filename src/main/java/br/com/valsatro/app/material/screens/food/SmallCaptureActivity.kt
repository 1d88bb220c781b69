package br.com.valsatro.app.material.screens.food

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The barcode scanner NewFoodListFragment starts through IntentIntegrator.
 */
class SmallCaptureActivity : CaptureActivity()
