/*
 * Builds one suggestion meal card by mapping each food with SuggestionFoodViewModelMapper, then
 * totalling the mapped foods with TotalNutritionalInfoViewModelMapper. The totals are computed
 * from the foods as mapped. The subscriber flag is read from BillingManager at mapping time, so a
 * card keeps the status it was built with.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import br.com.valsatro.app.mvp.data.model.SuggestionMealEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.mapper.ViewModelMapper
import br.com.valsatro.app.util.BillingManager
import javax.inject.Inject

/**
 * One meal card: its foods and their totals. A meal without foods gives an empty card; only
 * subscribers see the foods.
 */
class SuggestionCardViewModelMapper @Inject constructor(
    @ActivityContext context: Context,
    private val totalNutritionalInfoViewModelMapper: TotalNutritionalInfoViewModelMapper,
    private val suggestionMealViewModelMapper: SuggestionMealViewModelMapper,
    private val suggestionFoodViewModelMapper: SuggestionFoodViewModelMapper
) : ViewModelMapper<SuggestionDetailViewModel, SuggestionMealEntity>() {

    override fun map(model: SuggestionMealEntity?): SuggestionDetailViewModel {
        // The parameter is nullable, but a null model throws a NullPointerException at !!.
        val foods = model!!.foods.map { suggestionFoodViewModelMapper.map(it) }
        return SuggestionDetailViewModel(
            meal = suggestionMealViewModelMapper.map(model),
            foodViewModels = foods,
            totalNutritionalInfo = totalNutritionalInfoViewModelMapper.map(foods),
            isEmpty = foods.isEmpty(),
            isUserPremium = BillingManager.userIsSubscriber()
        )
    }
}
