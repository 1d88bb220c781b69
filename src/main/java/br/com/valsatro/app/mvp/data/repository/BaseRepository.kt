package br.com.valsatro.app.mvp.data.repository

import android.content.Context

/**
 * Base of the repositories that read with the application context.
 */
open class BaseRepository(protected val context: Context)
