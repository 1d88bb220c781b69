/*
 * Loads a diary day for the screen as LiveData, emitting a loading state and then the repository's
 * result on the IO dispatcher.
 */
package br.com.quarenex.diary.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.diary_data.DiaryRepository
import br.com.quarenex.diary_data.model.DiaryResult
import java.util.HashMap
import kotlinx.coroutines.Dispatchers

class DiaryViewModel(private val diaryRepository: DiaryRepository) : ViewModel() {

    private var _diary: LiveData<CdiResource<DiaryResult?>>? = null

    /**
     * The day of params; repeat calls reuse the last LiveData unless forceReload.
     */
    fun getDiaryJourney(params: HashMap<String, String>, forceReload: Boolean = false): LiveData<CdiResource<DiaryResult?>> {
        _diary.let {
            // params are used only when a new LiveData is built. With a cached one and forceReload
            // false, a call with other params still returns the earlier day.
            if (it == null || forceReload) {
                _diary = liveData(Dispatchers.IO) {
                    emit(CdiResource.loading())
                    emit(diaryRepository.getDiaryJourney(params))
                }
            }
            return _diary!!
        }
    }
}
