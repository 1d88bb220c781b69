/*
 * Exposes a JourneyService made by create on what BaseAPI's mount returns; it is built on first
 * access and reused afterwards.
 */
package br.com.quarenex.journey_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import javax.inject.Inject

internal class JourneyAPI @Inject constructor(context: Context) : BaseAPI(context)
{
    val service: JourneyService by lazy {
        mount().create(
            JourneyService::class.java
        )
    }
}
