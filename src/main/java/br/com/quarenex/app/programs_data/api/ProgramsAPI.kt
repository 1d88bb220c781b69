/*
 * Gives the programs service built on BaseAPI's mount(). It is created lazily on the first
 * getService call and reused after.
 */
package br.com.quarenex.app.programs_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import javax.inject.Inject

class ProgramsAPI @Inject constructor(context: Context) : BaseAPI(context) {

    private val programsService: ProgramsService by lazy {
        mount().create(ProgramsService::class.java)
    }

    fun getService(): ProgramsService = programsService
}
