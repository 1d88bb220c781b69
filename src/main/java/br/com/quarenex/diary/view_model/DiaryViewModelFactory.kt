/*
 * Lets a ViewModelProvider build DiaryViewModel with the injected diary repository.
 */
package br.com.quarenex.diary.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.br.health_data.repository.HealthRepository
import br.com.quarenex.diary_data.DiaryRepository
import javax.inject.Inject

class DiaryViewModelFactory @Inject constructor(
    private val diaryRepository: DiaryRepository,
    private val healthRepository: HealthRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so asking for ViewModel itself yields a
        // DiaryViewModel. Any unrelated class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(DiaryViewModel::class.java)) return DiaryViewModel(diaryRepository) as T
        throw IllegalArgumentException("ViewModel not found")
    }
}
