package br.com.valsatro.app.mvp.presentation.recipe_detail

import br.com.valsatro.app.mvp.data.model.FoodEntity

/**
 * One recipe as shown: texts, the step gallery, nutrient texts of one serving, carbLiq (net carbs
 * of one serving) and foodItem, the food the diary logs.
 */
data class RecipeDetailViewModel(
    val foodItem: RecipeFoodViewModel,
    val description: String,
    val image: String?,
    val isNotImagePath: Boolean,
    val ingredients: String,
    val steps: String,
    val images: List<RecipeGalleryStep>,
    val servings: String,
    val titleWithCarbs: String,
    val carbLiq: Float,
    val energy: String,
    val carbohydrate: String,
    val carbLiqWithType: String,
    val fiber: String,
    val protein: String,
    val fat: String
)

/** The recipe's food as Food.getSingleFromJson stores it: the food with its measures beside it. */
data class RecipeFoodViewModel(
    val food: FoodEntity,
    val measures: List<RecipeMeasureViewModel>
)

/** A measure of the recipe's food: server id, name and grams, under the keys Measure reads. */
data class RecipeMeasureViewModel(
    val id: Long,
    val measure: String,
    val amount: Float
)
