/*
 * Exposes a Retrofit MeditationService, built once from the base class's mount() on first access
 * and then reused.
 */
package br.com.quarenex.meditation_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import javax.inject.Inject

class MeditationAPI @Inject constructor(context: Context) : BaseAPI(context) {

    val service: MeditationService by lazy {
        mount().create(MeditationService::class.java)
    }
}
