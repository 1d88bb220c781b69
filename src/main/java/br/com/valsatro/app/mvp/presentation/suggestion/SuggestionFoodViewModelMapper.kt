/*
 * Turns a SuggestionFoodEntity into display strings for a card. The portion and the nutrient
 * totals are computed from the food, the measure and the amount, and the labels come from the
 * activity's string resources.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import android.content.Context

import br.com.valsatro.app.R
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.data.model.SuggestionFoodEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.common.mapper.ViewModelMapper

import javax.inject.Inject

import kotlin.math.floor
import kotlin.math.roundToInt

class SuggestionFoodViewModelMapper @Inject constructor(@ActivityContext val context: Context) : ViewModelMapper<SuggestionFoodViewModel, SuggestionFoodEntity>() {
    override fun map(model: SuggestionFoodEntity?): SuggestionFoodViewModel {
        // A null model throws here. totalAmount is the portion's grams divided by 100, and each
        // nutrient is multiplied by it. For example, amount 2 with a 50 g measure gives 1.0, so 20
        // carbohydrate shows as 20.
        val totalAmount = model!!.amount * model.measure.amount / 100.0
        var carb = String.format(context.getString(R.string.carbo) + ": %d" + context.getString(R.string.g) + "; ", (model.food.carbohydrate * totalAmount).roundToInt())
        // When the profile's dietType is 1, the fiber is subtracted under the carb_liquid label:
        // 30 carbohydrate, 5 fiber and totalAmount 2 give 50.
        if (Profile.getProfile().dietType == 1) {
            carb = String.format(context.getString(R.string.carb_liquid) + ": %d" + context.getString(R.string.g) + "; ",
                    (model.food.carbohydrate * totalAmount - model.food.fiber * totalAmount).roundToInt())
        }
        val food = model.food
        val measure = model.measure
        val amount = model.amount
        // A whole amount prints without decimals, so 2.0 becomes "2 <measure> (100g)" for a 50 g
        // measure, while 1.5 stays 1.5. NaN and infinite values keep the Double form.
        val measureWithAmount = StringBuilder().append(if ((model.amount == floor(model.amount)) && !(model.amount.isInfinite()) && !(model.amount.isNaN())) {
            model.amount.toInt()
        } else {
            model.amount
        }).append(" ").append(model.measure.measure).append(" (").append((model.amount * model.measure.amount).roundToInt()).append(context.getString(R.string.g)).append(")").toString()
        // The parts are always in this order: calories, carbohydrate, fiber, protein, fat. Each is
        // rounded to an Int and ends with "; ".
        val foodInfo = StringBuilder().append(String.format(context.getString(R.string.calories) + ": %d" + context.getString(R.string.kcal) + "; ", (model.food.energy * totalAmount).roundToInt()))
                .append(carb)
                .append(String.format(context.getString(R.string.fiber) + ": %d" + context.getString(R.string.g) + "; ", (model.food.fiber * totalAmount).roundToInt()))
                .append(String.format(context.getString(R.string.prot) + ": %d" + context.getString(R.string.g) + "; ", (model.food.protein * totalAmount).roundToInt()))
                .append(String.format(context.getString(R.string.fats) + ": %d" + context.getString(R.string.g) + "; ", (model.food.fat * totalAmount).roundToInt()))
                .toString()
        val isRecipe = model.food.category == "recipe"
        // meal is left out, so it keeps the default of 0.
        val totalSuggestionFoodViewModel = SuggestionFoodViewModel(food, measure, amount, foodInfo, measureWithAmount, totalAmount, isRecipe)
        return totalSuggestionFoodViewModel
    }

}
