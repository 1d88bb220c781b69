/*
 * Totals the nutrients of a list of suggested foods and formats them as display strings in a
 * TotalNutritionalInfo, each nutrient being the food's per-unit value times its totalAmount. The
 * profile's dietType and menuType choose between a net-carbohydrate form (carbohydrate minus
 * fiber) and an energy form. That choice applies to the carbohydrate text, the numeric total and
 * the summary line.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.mapper.ViewModelMapper
import javax.inject.Inject
import kotlin.math.roundToLong

class TotalNutritionalInfoViewModelMapper @Inject constructor(
    @ActivityContext
    val context: Context
)
    : ViewModelMapper<TotalNutritionalInfo, List<SuggestionFoodViewModel>>() {

    override fun map(model: List<SuggestionFoodViewModel>?): TotalNutritionalInfo {
        val carbohydrate = if (Profile.getProfile().dietType == 1) ValsaTroApplication.context.getString(R.string.carb_liquid) else ValsaTroApplication.context.getString(R.string.diary_energy_title)
        // model must not be null. Carbohydrate and fiber are rounded separately before they are
        // subtracted: totalAmount 2, carbohydrate 10.4 and fiber 3.3 give 21 and 7, so 14 net.
        val carbohydrates = model!!.sumByDouble { it.totalAmount * it.food.carbohydrate }.roundToLong()
        val fiber = model.sumByDouble { it.totalAmount * it.food.fiber }.roundToLong()
        val energy = model.sumByDouble { it.totalAmount * it.food.energy }.roundToLong()
        // The sixth value stays an unrounded Double, while the last one shows 0 whenever net
        // carbohydrate comes out negative.
        return TotalNutritionalInfo(
            "$energy${context.getString(R.string.kcal)}",
            if(Profile.getProfile().dietType == 1) "${carbohydrates-fiber}${context.getString(R.string.g)}" else "$carbohydrates${context.getString(R.string.g)}",
            "${model.sumByDouble { it.totalAmount * it.food.fiber }.roundToLong()}${context.getString(R.string.g)}",
            "${model.sumByDouble { it.totalAmount * it.food.protein }.roundToLong()}${context.getString(R.string.g)}",
            "${model.sumByDouble { it.totalAmount * it.food.fat }.roundToLong()}${context.getString(R.string.g)}",
            if (Profile.getProfile().dietType == 1) model.sumByDouble { it.totalAmount * (it.food.carbohydrate.toDouble() - it.food.fiber)} else model.sumByDouble { it.totalAmount * it.food.energy },
            if (Profile.getProfile().menuType == 1) "${if (carbohydrates-fiber < 0) "0" else (carbohydrates-fiber).toString()} g $carbohydrate" else "$energy ${context.getString(R.string.calories)}"
        )
    }
}
