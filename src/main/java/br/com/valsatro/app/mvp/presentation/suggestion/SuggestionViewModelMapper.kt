package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import br.com.valsatro.app.mvp.data.model.SuggestionResultEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.mapper.ViewModelMapper
import javax.inject.Inject

/**
 * A day's suggestion as the screen shows it: one card per meal, in the server's order, and the
 * menu chosen.
 */
class SuggestionViewModelMapper @Inject constructor(
    @ActivityContext context: Context,
    private val cardMapper: SuggestionCardViewModelMapper,
    private val totalCarbsInfoViewModelMapper: TotalCarbsInfoViewModelMapper
) : ViewModelMapper<SuggestionResultViewModel, SuggestionResultEntity>() {

    override fun map(model: SuggestionResultEntity?): SuggestionResultViewModel =
        totalCarbsInfoViewModelMapper.map(model!!.results?.items.orEmpty().map { cardMapper.map(it) })
            .apply { menu = model.results?.menu }
}
