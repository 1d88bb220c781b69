/*
 * Wraps the helper screen's four repository calls as LiveData for its views. Every method follows
 * one pattern: a liveData builder on the IO dispatcher emits loading, suspends on the repository
 * call, then emits the CdiResource it gets back, so an observer sees two values per call.
 * UtilityRepositoryImpl turns exceptions into error resources, so those calls reach the builder as
 * values and not as exceptions.
 */
package br.com.quarenex.utility.view_model

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.utility_data.repository.UtilityRepository
import java.io.File
import kotlinx.coroutines.Dispatchers

/**
 * Each call starts its own request, with loading first.
 */
class UtilityViewModel(private val repository: UtilityRepository) : ViewModel() {

    fun postConfirmDialog(url: String, value: Boolean): LiveData<CdiResource<BaseResponse>> =
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.postConfirmDialog(url, value))
        }

    fun postPromptDialog(url: String, value: String): LiveData<CdiResource<BaseResponse>> =
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.postPromptDialog(url, value))
        }

    /**
     * A null file still emits loading first; the repository then answers with an error resource,
     * which becomes the second value.
     */
    fun sendImage(queryParameters: HashMap<String, String>, file: File?): LiveData<CdiResource<Boolean>> =
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.sendImage(queryParameters, file))
        }

    fun getImageBitmapURI(url: String): LiveData<CdiResource<Uri>> =
        liveData(Dispatchers.IO) {
            emit(CdiResource.loading())
            emit(repository.getImageBitmapURI(url))
        }
}
