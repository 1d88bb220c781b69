package br.com.valsatro.app.mvp.presentation.common.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the mvp screens hosted in their own activity.
 */
abstract class BaseActivity : AppCompatActivity()
