/*
 * Drives the food search screen. It asks FoodSearchRepository for a search, maps the foods found
 * into view models and reports loading, results or a mapped error to FoodSearchView. The work runs
 * through BasePresenter.execute with the injected subscriberOn and observerOn executors. Each
 * subscription goes into compositeDisposable, so it ends when that container is disposed.
 */
package br.com.valsatro.app.mvp.presentation.food_search

import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

@PerScene
class FoodSearchPresenter @Inject constructor(private val responseRepository: FoodSearchRepository,
                                              private val foodsResultViewModelMapper: FoodRealmViewModelMapper,
                                              private val errorViewModelMapper: ErrorViewModelMapper,
                                              subscriberOn: ThreadExecutor,
                                              observerOn: PostThreadExecutor,
                                              private val view: FoodSearchView) : BasePresenter(subscriberOn, observerOn) {

    /**
     * Searches online (the results are kept for offline use and the detail screen) or, offline,
     * lists the foods kept so far.
     */
    fun foodSearch(request: FoodSearchRequest) {
        // A null search means there is nothing to run. Returning before displayLoading keeps the
        // screen from showing a loading state that no callback would dismiss.
        val search = responseRepository.foodSearch(request) ?: return
        view.displayLoading()
        // Mapping inside the stream sends a mapper exception to the error branch below instead of
        // throwing from this call.
        execute(search.map { foodsResultViewModelMapper.map(it) })
                .subscribe({
                    // Both branches dismiss loading first, so every displayLoading above is paired
                    // with a dismissal on success and on failure.
                    view.dismissLoading()
                    view.setFoods(it)
                }, {
                    view.dismissLoading()
                    view.displayError(errorViewModelMapper.map(it))
                })
                .addTo(compositeDisposable)
    }
}
