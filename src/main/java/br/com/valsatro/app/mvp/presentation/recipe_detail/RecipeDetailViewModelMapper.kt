/*
 * Turns a RecipeEntity into the texts and numbers the recipe detail screen shows. It scales the
 * food's per-100 g nutrients to one serving and formats them with string resources from the
 * activity context.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail

import android.content.Context

import br.com.valsatro.app.R
import br.com.valsatro.app.mvp.data.model.RecipeEntity
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext

import javax.inject.Inject

class RecipeDetailViewModelMapper @Inject constructor(@ActivityContext private val context: Context) {

    /**
     * Nutrients are the food's values per 100 g (unknown -1 counts as 0) times the grams of its
     * first measure, the serving; without a measure they stay per 100 g. Net carbs are
     * carbohydrate less fiber, one decimal.
     */
    fun map(recipe: RecipeEntity): RecipeDetailViewModel {
        val food = recipe.food
        val measures = food.measures.map { RecipeMeasureViewModel(it.id, it.description, it.amount) }
        // Serving factor: a first measure of 30 g gives 0.3; with no measure it is 100/100 = 1, so
        // the values stay per 100 g.
        val serving = (measures.firstOrNull()?.amount ?: 100f) / 100f
        // Any negative value, not only -1, becomes 0 before scaling.
        fun grams(value: Float) = maxOf(0f, value) * serving
        // Example: carbohydrate 20 and fiber 5 per 100 g with a 30 g serving gives 6 - 1.5 = 4.5.
        // The outer maxOf keeps the result from going negative when fiber exceeds carbohydrate,
        // and rounding times 10 over 10 keeps one decimal.
        val carbLiq = Math.round(maxOf(0f, grams(food.carbohydrate) - grams(food.fiber)) * 10) / 10f
        return RecipeDetailViewModel(
            foodItem = RecipeFoodViewModel(food, measures),
            description = recipe.description,
            image = recipe.image,
            isNotImagePath = recipe.image.isNullOrBlank(),
            ingredients = recipe.ingredients,
            steps = recipe.steps,
            images = recipe.images.map { RecipeGalleryStep(it.image, it.description) },
            servings = recipe.servings,
            titleWithCarbs = context.getString(R.string.recipe_carbs_total),
            carbLiq = carbLiq,
            energy = context.getString(R.string.concatKcal, Math.round(grams(food.energy))),
            carbohydrate = context.getString(R.string.concatGrama, grams(food.carbohydrate)),
            carbLiqWithType = context.getString(R.string.concatGrama, carbLiq),
            fiber = context.getString(R.string.concatGrama, grams(food.fiber)),
            protein = context.getString(R.string.concatGrama, grams(food.protein)),
            fat = context.getString(R.string.concatGrama, grams(food.fat))
        )
    }
}
