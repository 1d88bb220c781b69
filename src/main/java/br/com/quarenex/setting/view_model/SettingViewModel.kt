/*
 * Loads the settings of one screen from the repository as observable resources, turns them into
 * the UI result type, and handles logout and notification toggles. getSettings builds a LiveData
 * and caches it in _settingResult. sendNotificationValue then changes items inside that cached
 * result through findItem, so getSettings must have run first. Logout does not touch the cache.
 */
package br.com.quarenex.setting.view_model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.setting.R
import br.com.quarenex.setting_data.SettingRepository
import br.com.quarenex.setting_data.model.CustomBaseSettingItem
import br.com.quarenex.setting_data.model.CustomSettingResult
import br.com.quarenex.setting_data.model.SetNotificationResult
import br.com.quarenex.setting_data.model.SettingResult
import kotlinx.coroutines.Dispatchers

class SettingViewModel(private val settingRepository: SettingRepository) : ViewModel() {

    /**
     * Maps the integer screen code given to getSettings onto what gets loaded; any other code, for
     * example 5, becomes UNSUPPORTED and yields the default error.
     */
    enum class SettingScreens(val value: Int) {
        SETTING(0),
        EDIT_PROFILE(1),
        NOTIFICATION(2),
        UNSUPPORTED(-1);

        companion object {
            fun getFromValue(value: Int) =
                when (value) {
                    0 -> SETTING
                    1 -> EDIT_PROFILE
                    2 -> NOTIFICATION
                    else -> UNSUPPORTED
                }
        }
    }

    /**
     * Holds the LiveData from the latest getSettings build; being lateinit, reading it in findItem
     * before any getSettings call throws.
     */
    private lateinit var _settingResult: LiveData<CdiResource<CustomSettingResult>>

    // Looks up the loaded setting item by key and updates its enabled / in-progress state.
    private fun findItem(
        key: String,
        enable: Boolean,
        inProgress: Boolean
    ): CustomBaseSettingItem? {

        // Every category is searched, but the objects found are changed in place and no new value
        // is emitted on _settingResult.
        _settingResult.value?.data?.categories?.forEach { category ->
            category.items?.find { it.key == key }?.also {
                it.enable = enable
                it.inProgress = inProgress
                // Non-local return out of the inline forEach, so only the first item with the key
                // is updated; later duplicates stay unchanged.
                return@findItem it
            }
        }

        // Reached when nothing has loaded yet, the data or categories are null, or no item has the
        // key.
        return null
    }

    private fun settingToCustomResult(
        setting: CdiResource<SettingResult>,
        context: Context
    ): CdiResource<CustomSettingResult> {
        // Only the status is translated; on SUCCESS null data stays null, and on ERROR the context
        // resolves the message.
        return when (setting.status) {
            Status.LOADING -> CdiResource.loading()
            Status.SUCCESS -> CdiResource.success(
                data = setting.data?.let { CustomSettingResult(it) }
            )
            Status.ERROR -> CdiResource.error(
                errorMessage = setting.getErrorMessage(context)
            )
        }
    }

    fun getSettings(
        forceReload: Boolean = false,
        screen: Int,
        context: Context
    ): LiveData<CdiResource<CustomSettingResult>> {
        // Without forceReload the cached LiveData is returned even when screen differs from the
        // earlier call, so the earlier screen's result comes back.
        if (forceReload || !::_settingResult.isInitialized) {
            _settingResult = liveData(Dispatchers.IO) {

                // Loading is emitted before the repository call so observers can show progress
                // while it runs on the IO dispatcher.
                emit(CdiResource.loading())

                when (SettingScreens.getFromValue(screen)) {

                    SettingScreens.SETTING -> {
                        val settingResource = settingRepository.getSetting()
                        emit(settingToCustomResult(settingResource, context))
                    }

                    SettingScreens.EDIT_PROFILE -> {
                        val settingResource = settingRepository.getEditProfile()
                        emit(settingToCustomResult(settingResource, context))
                    }

                    SettingScreens.NOTIFICATION -> {
                        val settingResource = settingRepository.getNotification()
                        emit(settingToCustomResult(settingResource, context))
                    }

                    // Unsupported codes never reach the repository and only emit the default error
                    // string.
                    SettingScreens.UNSUPPORTED -> {
                        emit(
                            CdiResource.error(
                                errorMessage = context.resources.getString(
                                    R.string.error_default
                                )
                            )
                        )
                    }
                }
            }
        }

        return _settingResult
    }

    /**
     * Builds a new LiveData on each call; nothing is cached, so every observer of a new result
     * triggers its own logout request.
     */
    fun logout(): LiveData<CdiResource<Boolean>> {
        return liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            settingRepository.logout().also {
                emit(it)
            }
        }
    }

    fun sendNotificationValue(
        key: String,
        enable: Boolean,
        context: Context
    ): LiveData<CdiResource<CustomBaseSettingItem>> {
        val notification: LiveData<CdiResource<SetNotificationResult>> = liveData(Dispatchers.IO) {
            // The key is passed as the loading resource's status argument.
            emit(CdiResource.loading(status = key))
            settingRepository.sendNotificationValue(
                key = key,
                value = enable
            ).also {
                emit(it)
            }
        }

        // Each notification resource is switched to a new inner LiveData that reports the matching
        // cached item. Example: turning key "a" on gives LOADING with enable=true and
        // inProgress=true, then SUCCESS with the returned value and inProgress=false.
        return Transformations.switchMap(notification) { resource ->
            liveData(Dispatchers.IO) {

                when (resource?.status) {

                    Status.LOADING -> emit(
                        CdiResource.loading(
                            data = findItem(
                                key = key,
                                enable = enable,
                                inProgress = true
                            )
                        )
                    )

                    // Uses the key and value from the returned result, not the requested ones;
                    // when the result has no data, success carries null.
                    Status.SUCCESS -> emit(
                        CdiResource.success(
                            data = resource.data?.let { item ->
                                findItem(
                                    key = item.key,
                                    enable = item.value,
                                    inProgress = false
                                )
                            }
                        )
                    )

                    // On error the item goes back to its previous value, the opposite of the
                    // requested one, and inProgress is cleared.
                    Status.ERROR -> emit(
                        CdiResource.error(
                            errorMessage = resource.getErrorMessage(context),
                            data = findItem(
                                key = key,
                                enable = !enable,
                                inProgress = false
                            )
                        )
                    )

                    // A null resource emits nothing.
                    null -> {}
                }
            }
        }
    }
}
