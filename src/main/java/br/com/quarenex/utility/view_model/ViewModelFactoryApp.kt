/*
 * Gives ViewModelProvider the helper screen's view model, built around the injected repository.
 */
package br.com.quarenex.utility.view_model

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.utility_data.repository.UtilityRepository
import javax.inject.Inject

class ViewModelFactoryApp @Inject constructor(
    private val context: Context,
    private val utilityRepository: UtilityRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // UtilityViewModel and its supertypes, such as ViewModel, pass, and each gets a
        // UtilityViewModel; any other class throws IllegalArgumentException.
        require(modelClass.isAssignableFrom(UtilityViewModel::class.java)) { "ViewModel not found" }
        return UtilityViewModel(utilityRepository) as T
    }
}
