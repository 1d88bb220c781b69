/*
 * Turns one suggested meal's entity into the view model the suggestion screen lists. The result
 * holds the meal value as a Long and the title of the Meal that the same value names.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.mvp.data.model.SuggestionMealEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.mapper.ViewModelMapper
import javax.inject.Inject

/**
 * A suggested meal's ordinal and title.
 */
class SuggestionMealViewModelMapper @Inject constructor(@ActivityContext context: Context)
    : ViewModelMapper<SuggestionMealViewModel, SuggestionMealEntity>() {

    /**
     * A null model throws at the !! operator. The one meal value supplies both the id and, through
     * Meal.valueOf, the title that is shown.
     */
    override fun map(model: SuggestionMealEntity?): SuggestionMealViewModel =
        SuggestionMealViewModel(model!!.meal.toLong(), Meal.valueOf(model.meal).title)
}
