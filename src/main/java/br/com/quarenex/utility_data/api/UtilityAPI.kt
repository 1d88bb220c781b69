package br.com.quarenex.utility_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import br.com.quarenex.base_api.model.BaseResponse
import javax.inject.Inject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

/**
 * The helper screen's calls go to the URLs its route names, relative to the host or absolute.
 */
interface UtilityService {
    /** Posts a dialog's answer as {"value": value}. */
    @POST
    suspend fun postDialog(@Url url: String, @Body request: HashMap<String, Any>): BaseResponse

    @Multipart
    @POST
    suspend fun sendImage(
        @Url url: String,
        @PartMap fields: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ): BaseResponse

    @GET
    suspend fun getImage(@Url url: String): ResponseBody
}

class UtilityAPI @Inject constructor(context: Context) : BaseAPI(context) {
    val service: UtilityService by lazy { mount().create(UtilityService::class.java) }
}
