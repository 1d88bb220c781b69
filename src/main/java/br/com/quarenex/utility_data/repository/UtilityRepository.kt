/*
 * Contract for the helper screen's network calls; each one suspends and reports its outcome,
 * failure included, as a CdiResource instead of throwing.
 */
package br.com.quarenex.utility_data.repository

import android.net.Uri
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.model.BaseResponse
import java.io.File

interface UtilityRepository {
    suspend fun postConfirmDialog(url: String, value: Boolean): CdiResource<BaseResponse>

    suspend fun postPromptDialog(url: String, value: String): CdiResource<BaseResponse>

    suspend fun sendImage(queryParameters: HashMap<String, String>, file: File?): CdiResource<Boolean>

    suspend fun getImageBitmapURI(url: String): CdiResource<Uri>
}
