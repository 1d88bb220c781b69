package br.com.valsatro.app.mvp.data.model

/**
 * A recipe as the server sends it, with the context (diet and category) it belongs to.
 */
data class RecipeResultEntity(
    var results: List<RecipeEntity> = listOf(),
    var context: RecipeContextEntity? = null
)

/** Nutrients are per serving; steps is text, images the step gallery. */
data class RecipeEntity(
    var id: Long = 0,
    var food: FoodEntity = FoodEntity(),
    var description: String = "",
    var image: String? = null,
    var ingredients: String = "",
    var steps: String = "",
    var images: List<RecipeStepEntity> = listOf(),
    var servings: String = ""
)

data class RecipeStepEntity(var image: String = "", var description: String = "")

data class RecipeContextEntity(
    var diet: String? = null,
    var category: String? = null,
    var title: String? = null,
    var description: String? = null,
    var image: String? = null
)
