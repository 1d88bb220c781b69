/*
 * Builds the Retrofit DiaryService on first use of service and reuses it afterwards.
 */
package br.com.quarenex.diary_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import javax.inject.Inject

class DiaryAPI @Inject constructor(context: Context) : BaseAPI(context) {

    val service: DiaryService by lazy {
        mount().create(DiaryService::class.java)
    }
}
