/*
 * Retrofit endpoints for the settings screens, each a POST. The three screen calls return
 * SettingResponse, logout returns a bare BaseResponse, and the notification call sends one
 * switch's key and value. SettingAPI builds the service from BaseAPI's mount().
 */
package br.com.quarenex.setting_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.setting_data.model.SetNotificationResponse
import br.com.quarenex.setting_data.model.SettingResponse
import javax.inject.Inject
import retrofit2.http.Body
import retrofit2.http.POST

interface SettingService {
    @POST("/settings.editProfile")
    suspend fun editProfile(): SettingResponse

    @POST("/settings.notification")
    suspend fun notification(): SettingResponse

    @POST("/settings.setting")
    suspend fun setting(): SettingResponse

    @POST("/users.logout")
    suspend fun logout(): BaseResponse

    /** The body holds the one switch that changed: its key and new value. */
    @POST("/settings.sendNotificationValue")
    suspend fun sendNotificationValue(@Body params: HashMap<String, Boolean>): SetNotificationResponse
}

class SettingAPI @Inject constructor(context: Context) : BaseAPI(context) {
    /**
     * Built on first access and kept, so mount() and create run at most once per SettingAPI
     * instance.
     */
    val service: SettingService by lazy { mount().create(SettingService::class.java) }
}
