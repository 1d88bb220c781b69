package br.com.valsatro.app.mvp.presentation.food_detail

import android.content.Context
import br.com.valsatro.app.mvp.data.database.model.MeasureRealm
import br.com.valsatro.app.mvp.di.qualifier.ActivityContext
import br.com.valsatro.app.mvp.presentation.food_search.MeasureViewModel
import javax.inject.Inject

/**
 * A food's measures as the screens name them, in the food's order.
 */
class MeasureViewModelMapper @Inject constructor(@ActivityContext context: Context) {

    fun map(measures: List<MeasureRealm?>): MutableList<MeasureViewModel> =
        measures.filterNotNull().mapTo(mutableListOf()) { MeasureViewModel(it.description) }
}
