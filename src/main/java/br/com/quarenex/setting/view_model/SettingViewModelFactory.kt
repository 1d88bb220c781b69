/*
 * Creates the settings screen's view model, handing it the injected SettingRepository; requesting
 * any unrelated class makes create throw instead of returning.
 */
package br.com.quarenex.setting.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.setting_data.SettingRepository
import javax.inject.Inject

class SettingViewModelFactory @Inject constructor(
    private val settingRepository: SettingRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of SettingViewModel, such as ViewModel itself,
        // and answers it with a SettingViewModel.
        if (modelClass.isAssignableFrom(SettingViewModel::class.java)) {
            return SettingViewModel(settingRepository) as T
        }
        throw IllegalArgumentException("ViewModel not found")
    }
}
