/*
 * Loads one food for the detail screen and passes either the result or the failure to
 * FoodDetailView. foodById combines the searched food with the user's profile and maps them to a
 * view model. The work runs through BasePresenter's schedulers, and the subscription is kept in
 * the shared composite so that destroy() can release it.
 */
package br.com.valsatro.app.mvp.presentation.food_detail

import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.data.database.model.FoodRealm
import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository
import br.com.valsatro.app.mvp.data.repository.UserRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.mapper.ErrorViewModelMapper
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

@PerScene
class FoodDetailPresenter @Inject constructor(errorViewModelMapper: ErrorViewModelMapper,
                                              subscriberOn: ThreadExecutor,
                                              observerOn: PostThreadExecutor,
                                              private val view: FoodDetailView,
                                              private val foodDetailViewModelMapper: FoodDetailViewModelMapper,
                                              private val userRepository: UserRepository,
                                              private val foodSearchRepository: FoodSearchRepository) : BasePresenter(subscriberOn, observerOn) {

    /**
     * Loads the food kept by a search and the user's weight and energy recommendation, which the
     * burn minutes and the recommendation message are worked out from.
     */
    fun foodById(request: FoodDetailRequest) {
        // zip waits for both Singles and emits once. If either one fails, the other is disposed
        // and displayError receives that error, so a partial food is never shown. The view is
        // called on the post scheduler.
        execute(Single.zip(foodSearchRepository.foodById(request), userRepository.getProfile(),
                BiFunction { food: FoodRealm, profile: Profile ->
                    foodDetailViewModelMapper.map(food, profile.getWeight(), profile.energyRecommendation)
                }))
                .subscribe({ view.setFood(it) }, { view.displayError(it) })
                .addTo(compositeDisposable)
    }
}
