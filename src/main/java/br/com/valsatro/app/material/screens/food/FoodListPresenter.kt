/*
 * Passes the food search and the single-food lookup of FoodListRepository through BasePresenter's
 * execute, which is built with the thread and post-thread executors given here. The outcome goes
 * to the caller's callbacks. Each subscription is added to the presenter's disposables, so it is
 * released with them.
 */
package br.com.valsatro.app.material.screens.food

import br.com.valsatro.app.mvp.data.model.ItemResultEntity
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import br.com.valsatro.app.mvp.presentation.food_search.FoodSearchRequest
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * Loads the pages of NewFoodListFragment's search and single foods by id.
 */
class FoodListPresenter @Inject constructor(
    private val repository: FoodListRepository,
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor
) : BasePresenter(subscriberOn, observerOn) {

    fun getNewFoodList(
        filterType: Int,
        request: FoodSearchRequest,
        onSuccess: (List<ItemResultEntity>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Every call starts its own request, so two quick calls can both deliver. The caller
        // receives the items or the Throwable unchanged.
        execute(repository.getNewFoodList(filterType, request))
            .subscribe({ onSuccess(it) }, { onError(it) })
            .addTo(disposables())
    }

    /** Loads one food for FoodLogAddActivity; the caller tells only that it failed. */
    fun getFoodById(id: String, isIbge: Boolean, onSuccess: (ItemResultEntity) -> Unit, onError: () -> Unit) {
        execute(repository.getFoodById(id, isIbge))
            .subscribe({ onSuccess(it) }, { onError() })
            .addTo(disposables())
    }
}
