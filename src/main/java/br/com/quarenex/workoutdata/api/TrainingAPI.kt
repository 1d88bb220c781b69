/*
 * Exposes the training endpoints through a service built from BaseAPI's mount().
 */
package br.com.quarenex.workoutdata.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import javax.inject.Inject

class TrainingAPI @Inject constructor(context: Context) : BaseAPI(context) {
    /**
     * Built on first access, then reused.
     */
    val service: TrainingService by lazy {
        mount().create(TrainingService::class.java)
    }
}
