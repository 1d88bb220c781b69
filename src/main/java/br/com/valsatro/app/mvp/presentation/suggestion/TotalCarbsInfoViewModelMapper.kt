/*
 * Builds the day's summary from its meal cards. It keeps the cards and adds a caption and a total,
 * both chosen by the profile's diet type.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import br.com.valsatro.app.R
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.mapper.ViewModelMapper
import javax.inject.Inject
import kotlin.math.max

/**
 * The day's cards with the day's total: net carbs in grams on low carb, energy otherwise.
 */
class TotalCarbsInfoViewModelMapper @Inject constructor(@ActivityContext val context: Context)
    : ViewModelMapper<SuggestionResultViewModel, List<SuggestionDetailViewModel>>() {

    override fun map(model: List<SuggestionDetailViewModel>?): SuggestionResultViewModel {
        // Diet type 1 selects the net-carb caption and grams. Any other value selects the energy
        // caption and kcal.
        val lowCarb = Profile.getProfile().dietType.toInt() == 1
        // Sums each card's totalCarbEnergy and floors the result at zero. For example, cards of
        // 42.6 and 30.1 give 72.7, which shows as "73" plus the grams unit on low carb. A null
        // list throws at the !! operator.
        val total = max(model!!.sumByDouble { it.totalNutritionalInfo.totalCarbEnergy }, 0.0)
        return SuggestionResultViewModel(
            results = model,
            txtDescriptionTotalCarbs = context.getString(R.string.total_of_in_menu,
                context.getString(if (lowCarb) R.string.carb_liquid else R.string.diary_energy_title)),
            totalCarbs = String.format("%.0f", total) + context.getString(if (lowCarb) R.string.g else R.string.kcal)
        )
    }
}
