/*
 * Drives the meal-suggestion screen. Each public method passes a repository call through the base
 * class's execute, subscribes, and reports back to the view with a success callback or
 * displayError carrying a code of 0, 1 or 2, then adds the subscription to the shared composite
 * disposable. retrieveSuggestionDay caches the raw result in suggestionResultEntity.
 * changeSuggestionDay and addAllSuggestionToDiary read that cache, so they expect a successful
 * retrieval first. generateSuggestions ends by reloading today's suggestions through
 * retrieveSuggestionDay.
 */
package br.com.valsatro.app.mvp.presentation.suggestion

import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.data.model.GenerateSuggestionBody
import br.com.valsatro.app.mvp.data.model.SuggestionResultEntity
import br.com.valsatro.app.mvp.data.repository.SuggestionRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.di.qualifier.PerScene
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import br.com.valsatro.app.util.TNUtil
import io.reactivex.rxkotlin.addTo
import java.util.Date
import javax.inject.Inject
import timber.log.Timber

@PerScene
class SuggestionPresenter @Inject constructor(private var errorMapper: SuggestionErrorViewModelMapper,
                                              private val view: SuggestionView,
                                              private var mapper: SuggestionViewModelMapper,
                                              private var repository: SuggestionRepository,
                                              subscriberOn: ThreadExecutor,
                                              observerOn: PostThreadExecutor) : BasePresenter(subscriberOn, observerOn) {

  /**
   * Raw result of the last successful retrieveSuggestionDay; changeSuggestionDay edits it one meal
   * at a time, and it is mapped again for the view.
   */
  private var suggestionResultEntity: SuggestionResultEntity? = null

  fun addAllSuggestionToDiary(date: Date) {
    // With nothing cached yet, no request is made and the view gets no callback.
    suggestionResultEntity?.let {
      execute(repository.addAllFoodsByMealToDiary(mapper.map(it), date))
        .subscribe({
          Analytics.logAddAllMenuToDiary()
          view.dismissLoading()
          view.actionSuccess()
        }, {
          view.displayError(2, it)
          view.dismissLoading()
        })
        .addTo(compositeDisposable())
    }
  }

  fun addFoodsByMealToDiary(suggestionObject: List<SuggestionFoodViewModel>, meal: Int, date: Date) {
    execute(repository.addFoodsByMealToDiary(suggestionObject, meal, date))
      .subscribe({
        Analytics.logAddMealSugestion(meal)
        view.dismissLoading()
        view.actionSuccess()
      }, {
        view.dismissLoading()
        view.displayError(2, it)
      })
      .addTo(compositeDisposable())
  }

  fun changeSuggestionDay(request: SuggestionRequest) {
    execute(repository.changeSuggestionDay(request))
      .map {
        // The meal number is used as a list index: for meal 2, items[2] is removed and the first
        // item of the response is inserted at index 2, so the other meals keep their positions.
        suggestionResultEntity?.results?.items?.removeAt(request.meal!!)
        suggestionResultEntity?.results?.items?.add(request.meal!!, it.results!!.items[0])
        // The whole cached day is mapped again, not just the changed meal.
        mapper.map(suggestionResultEntity!!)
      }
      .subscribe({
        Analytics.logChangeMealSugestion(request.meal)
        // The meal index tells the view which meal to show.
        view.setSuggestions(it, request.meal!!)
        view.dismissLoading()
      }, {
        view.displayError(1, it)
        view.dismissLoading()
      })
      .addTo(compositeDisposable())
  }

  fun createAndNavigate(item: Pair<SuggestionMealViewModel, SuggestionFoodViewModel>, date: Date) {
    // A null result from the repository skips the whole block, so nothing is shown or navigated.
    repository.addItemFoodByMealToDiary(item.second, item.first.meal)
      ?.apply {
        execute(this)
          .subscribe({
            // The value emitted here is itself subscribed to for the Food, and that inner
            // subscription is also added to the composite disposable.
            it.subscribe({ food: Food ->
              if ("recipe" == item.second.food.category) {
                view.navigateToRecipeDetail(food.idApi, item.second.meal)
              } else {
                view.navigateToFoodDetail(food.id, item.second.meal, item.second.amount)
              }
            }, { error -> Timber.e(error) })
              .addTo(compositeDisposable())
          }, {
            // errors are ignored
          })
          .addTo(compositeDisposable())
      }
  }


  fun generateSuggestions(request: GenerateSuggestionBody) {


    view.displayLoading()

    execute(repository.generateSuggestions(request))
      .subscribe({
        // The stored menu type is 1 for the "low_carb" methodology and 0 for any other.
        Profile.getProfile().setMenuType(if (request.methodology.equals("low_carb")) 1 else 0)
        // The loading indicator shown at the start stays up until this reload's callbacks dismiss
        // it. The true flag also asks the view to open the change-diet dialog.
        retrieveSuggestionDay(SuggestionRequest(TNUtil.dateToRequestParam(Date())), true)
        Analytics.customEvent("generate_menu_" + request.methodology + "_" + request.value)
      }, {
        view.displayError(1, it)
        view.dismissLoading()
      })
      .addTo(compositeDisposable())
  }

  fun getMenuList() {

    view.displayLoading()

    execute(repository.getMenuList())
      .subscribe({
        view.addDialogMenuList(it.results)
        view.dismissLoading()
      }, {
        view.displayError(1, it)
        view.dismissLoading()
      })
      .addTo(compositeDisposable())
  }

  fun retrieveSuggestionDay(request: SuggestionRequest, suggChange: Boolean = false) {
    Timber.d("date: ${request.date} | ener: ${request.energy} | type: ${request.dietType}")
    execute(repository
      .retrieveSuggestionDay(request))
      .doOnSuccess {
        // Caches the unmapped entity before the map step so later meal swaps can edit it and map
        // it again.
        suggestionResultEntity = it
      }
      .doOnError {
        UnsupportedOperationException("onError exception")
      }
      .map(mapper::map)
      .subscribe({
        // Position 0 shows the day from its first meal.
        view.setSuggestions(it, 0)
        if (suggChange) {
          view.displayChangeDietDialog(it)
        }
        view.dismissLoading()
      }, {
        view.displayError(0, it)
        view.dismissLoading()
      })
      .addTo(compositeDisposable())
  }
}
