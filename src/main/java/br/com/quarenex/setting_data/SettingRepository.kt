/*
 * Declares the suspend operations that load profile-edit, notification and general settings, log
 * out and save one notification option, each giving its outcome as a CdiResource.
 */
package br.com.quarenex.setting_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.setting_data.model.SetNotificationResult
import br.com.quarenex.setting_data.model.SettingResult

interface SettingRepository{
    suspend fun getEditProfile(): CdiResource<SettingResult>
    suspend fun getNotification(): CdiResource<SettingResult>
    suspend fun getSetting(): CdiResource<SettingResult>
    suspend fun logout(): CdiResource<Boolean>
    suspend fun sendNotificationValue(key : String, value : Boolean): CdiResource<SetNotificationResult>
}
