/*
 * Loads one recipe for the recipe detail screen, either by the recipe's own id or by the id of the
 * food it stands for. Both public calls pass their repository Single to show. show maps the server
 * reply with RecipeDetailResultViewModelMapper on the executors given to BasePresenter, then hands
 * RecipeDetailView either the view model or the raw Throwable.
 */
package br.com.valsatro.app.mvp.presentation.recipe_detail

import br.com.valsatro.app.mvp.data.model.RecipeResultEntity
import br.com.valsatro.app.mvp.data.repository.RecipeRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

@PerScene
class RecipeDetailPresenter @Inject constructor(errorViewModelMapper: ErrorViewModelMapper,
                                                private val recipeRepository: RecipeRepository,
                                                private val view: RecipeDetailView,
                                                private val recipeMapper: RecipeDetailResultViewModelMapper,
                                                subscriberOn: ThreadExecutor,
                                                observerOn: PostThreadExecutor) : BasePresenter(subscriberOn, observerOn) {

    /** A recipe opened from the recipe lists, by its own id. */
    fun retrieveRecipeDetail(recipeId: Int) = show(recipeRepository.retrieveRecipeDetail(recipeId))

    /** The recipe a food of the diary or of a suggestion stands for, by the food's id. */
    fun retrieveRecipeByFoodIdDetail(foodId: Int) = show(recipeRepository.retrieveRecipeByFoodIdDetail(foodId))

    /**
     * Each call adds its own subscription to compositeDisposable, so two quick loads can both
     * reach setRecipe, in whichever order they finish. No loading state is shown or dismissed
     * here.
     */
    private fun show(recipe: Single<RecipeResultEntity>) {
        // Because mapping runs inside the stream, a mapper exception reaches displayError the same
        // way a network failure does.
        execute(recipe.map { recipeMapper.map(it) })
                .subscribe({ view.setRecipe(it) }, { view.displayError(it) })
                .addTo(compositeDisposable)
    }
}
