/*
 * Implements the settings repository over SettingAPI's service, turning each reply or failure into
 * a CdiResource. Every method follows one pattern: call the service, return success when the
 * reply's success flag is true, otherwise an error carrying the reply's error message. Any
 * Exception thrown during the call is caught and returned as an error too. No state is kept
 * between calls, so the methods can be called in any order.
 */
package br.com.quarenex.setting_data

import android.content.Context
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.setting_data.api.SettingAPI
import br.com.quarenex.setting_data.model.SetNotificationResult
import br.com.quarenex.setting_data.model.SettingResult
import javax.inject.Inject

class SettingRepositoryImpl @Inject constructor(
    private val context: Context,
    private val api: SettingAPI
) : SettingRepository {

    override suspend fun getEditProfile(): CdiResource<SettingResult> {
        return try {
            val response = api.service.editProfile()
            // A failed reply that has no error object yields an error whose message is null.
            if (response.success)
                CdiResource.success(response.result  )
            else
                CdiResource.error(response.error?.message)
            }
        catch (exception: Exception) {
            // The exception itself goes into the error result instead of being rethrown to the
            // caller.
            CdiResource.error(exception)
        }
    }

    override suspend fun getNotification(): CdiResource<SettingResult> {
        return try {
            val response = api.service.notification()
            if (response.success)
                CdiResource.success(response.result  )
            else
                CdiResource.error(response.error?.message)
        }
        catch (exception: Exception) {
            CdiResource.error(exception)
        }
    }

    override suspend fun getSetting(): CdiResource<SettingResult> {
        return try {
            val response = api.service.setting()
            if (response.success)
                CdiResource.success(response.result  )
            else
                CdiResource.error(response.error?.message)
        }
        catch (exception: Exception) {
            CdiResource.error(exception)
        }
    }

    override suspend fun logout(): CdiResource<Boolean> {
        return try {
            val response = api.service.logout()
            if (response.success)
                // Logout carries no result payload, so the success flag, which is true on this
                // branch, is the returned value.
                CdiResource.success(response.success)
            else
                CdiResource.error(response.error?.message)
        }
        catch (exception: Exception) {
            CdiResource.error(exception)
        }
    }

    override suspend fun sendNotificationValue(key: String, value: Boolean): CdiResource<SetNotificationResult> {
        return try {
            // The option is sent as a one-entry map from key to value, for example "push" to true
            // becomes a single pair.
            val params = hashMapOf(key to value)

            val response = api.service.sendNotificationValue(params)
            if (response.success)
                CdiResource.success(response.result  )
            else
                CdiResource.error(response.error?.message)
        }
        catch (exception: Exception) {
            CdiResource.error(exception)
        }
    }
}
