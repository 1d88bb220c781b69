/*
 * Repository that forwards recipe lookups, by recipe id or by food id, to RecipeApi and returns
 * its Single. The @ApplicationContext Context is only passed on to BaseRepository.
 */
package br.com.valsatro.app.mvp.data.repository

import android.content.Context
import br.com.valsatro.app.mvp.data.model.RecipeResultEntity
import br.com.valsatro.app.mvp.data.network.api.RecipeApi
import br.com.valsatro.app.mvp.di.qualifier.ApplicationContext
import io.reactivex.Single
import javax.inject.Inject

class RecipeRepository @Inject constructor(
    private val recipeApi: RecipeApi,
    @ApplicationContext context: Context
) : BaseRepository(context) {

    fun retrieveRecipeDetail(recipeId: Int): Single<RecipeResultEntity> = recipeApi.retrieveRecipe(recipeId)

    fun retrieveRecipeByFoodIdDetail(foodId: Int): Single<RecipeResultEntity> = recipeApi.retrieveRecipeByFood(foodId)
}
