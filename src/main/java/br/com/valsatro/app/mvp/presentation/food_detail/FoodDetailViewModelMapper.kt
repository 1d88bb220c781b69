/*
 * Builds the detail screen's FoodViewModel from a stored FoodRealm record, the user's weight and
 * an energy recommendation. The single map method derives total energy once. It reuses that value
 * for the kcal label, the burn text and three exercise-minute figures. Measures go through
 * MeasureViewModelMapper, and the amount is shown as a whole number plus a fraction suffix.
 */
package br.com.valsatro.app.mvp.presentation.food_detail

import android.annotation.SuppressLint
import android.content.Context

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.database.model.FoodRealm
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.util.TNUtil.indexFractionsWithFloat
import br.com.valsatro.app.util.ValsaTroFormules

import javax.inject.Inject

class FoodDetailViewModelMapper @Inject constructor(
    @ActivityContext val context: Context,
    private val measureViewModelMapper: MeasureViewModelMapper) {
    /**
     * Requires at least one entry in item.measure, because the first measure feeds the energy
     * figure.
     */
    @SuppressLint("StringFormatMatches")
    fun map(item: FoodRealm, weight: Float, energyRecomendation: Float): FoodViewModel {
        // Energy scales by the first measure's amount per 100 and by the portion count, then
        // rounds. For example, energy 150, measure amount 200 and amount 1.5 give 150 × 2 × 1.5 =
        // 450.
        val totalEnergy = Math.round(item.energy * (item.measure[0]!!.amount/ 100f) * item.amount)
        // Each exercise figure is round(60 × totalEnergy / (k × weight)) with k = 5, 10 or 8. For
        // 450 and weight 90, walk gives 27000 / 450 = 60 and run gives 30. amountFraction joins
        // the truncated amount with the suffix at the index returned by indexFractionsWithFloat,
        // which must be 0 to 3.
        return FoodViewModel(
                idApi = item.idApi,
                description = item.description,
                totalEnergy = context.getString(R.string.concatKcal, totalEnergy),
                carbohydrate = item.carbohydrate,
                fat = item.fat,
                protein = item.protein,
                fiber = item.fiber,
                carbohydrateStr = context.getString(R.string.concatGrama, item.carbohydrate),
                fatStr = context.getString(R.string.concatGrama, item.fat),
                proteinStr = context.getString(R.string.concatGrama, item.protein),
                fiberStr = context.getString(R.string.concatGrama, item.fiber),
                howToBurn = context.getString(R.string.how_to_burn, totalEnergy),
                referenceWalk = context.getString(
                        R.string.exercise_reference_minutes,
                        Math.round((60.0f * totalEnergy) / (5.0f * weight))),
                referenceRun = context.getString(
                        R.string.exercise_reference_minutes,
                        Math.round((60.0f * totalEnergy) / (10.0f * weight))),
                referenceBike = context.getString(
                        R.string.exercise_reference_minutes,
                        Math.round((60.0f * totalEnergy) / (8.0f * weight))),
                measure = measureViewModelMapper.map(item.measure),
                amountFraction = item.amount.toInt().toString() + fractions[indexFractionsWithFloat(item.amount)],
                amountStr = item.amount.toString(),
                energyRecomendation = context.getString(
                        R.string.food_nt_msg,
                        Math.round(energyRecomendation),
                        ValsaTroFormules.calToKj(energyRecomendation)
                )
        )
    }

    // Suffixes appended to the amount: none, quarter, half, three quarters
    private val fractions: Array<String> = arrayOf(" ", "¼", "½", "¾")
}
