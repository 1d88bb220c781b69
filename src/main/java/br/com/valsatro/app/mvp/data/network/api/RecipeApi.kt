/*
 * Fetches recipes from the server as Single RecipeResultEntity, either by the recipe's own id or
 * by the id of the food that stands for it. Each call returns the same entity type, carrying the
 * results and their context.
 */
package br.com.valsatro.app.mvp.data.network.api

import br.com.valsatro.app.mvp.data.model.RecipeResultEntity
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import javax.inject.Inject

class RecipeApi @Inject constructor() : BaseApi() {

    interface RecipeService {
        @GET("recipes/{id}")
        fun retrieveRecipe(@Path("id") id: Int): Single<RecipeResultEntity>

        /**
         * The path takes a food id, not a recipe id, so the same number can give a different
         * recipe from the one retrieveRecipe gives.
         */
        @GET("foods/{id}/recipe")
        fun retrieveRecipeByFood(@Path("id") foodId: Int): Single<RecipeResultEntity>
    }

    private val service: RecipeService = build().create(RecipeService::class.java)

    fun retrieveRecipe(id: Int): Single<RecipeResultEntity> = service.retrieveRecipe(id)

    /** The recipe that a food of the diary or of a suggestion (category "recipe") stands for. */
    fun retrieveRecipeByFood(foodId: Int): Single<RecipeResultEntity> = service.retrieveRecipeByFood(foodId)
}
