/*
 * Shows one day's meals: either a recommendations card or a summary header, then the list of
 * meals, and a bottom sheet of add-meal actions. The view model's day LiveData is observed through
 * observeDayMeal, which sends loading, success and error states to the loading indicator,
 * mountDayMeal or handleError. onCreateView must inject dependencies and build the view model
 * before onViewCreated uses them. The first load starts in onViewCreated; swipe-to-refresh and the
 * error callback request it again through updateDayMeals. Each successful result rebuilds every
 * section, including the bottom sheet.
 */
package br.com.quarenex.eating.ui.day

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.hideLoading
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.eating.R
import br.com.quarenex.eating.di.EatingInjector
import br.com.quarenex.eating.view_model.DayMealsViewModel
import br.com.quarenex.eating.view_model.ViewModelFactoryEating
import br.com.quarenex.eating_data.model.DayResult
import br.com.quarenex.eating_data.model.MealTypeMenu
import br.com.quarenex.eating_data.model.PairEating
import br.com.quarenex.eating_data.model.Recommendation
import br.com.quarenex.router.Router

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import javax.inject.Inject

class DayMealsFragment : BaseCdiFragment() {

    private var bottomSheet: MaterialDialog? = null

    @Inject
    lateinit var adapter: DayMealsAdapter

    @Inject
    lateinit var vmFactory: ViewModelFactoryEating
    lateinit var viewModel: DayMealsViewModel

    /**
     * Stops the pull-to-refresh spinner first. It then passes the message on together with a
     * callback that requests the day again through updateDayMeals.
     */
    private fun handleError(message: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeDayMeals).hideLoading()
        handleErrorMessage(message) {
            updateDayMeals()
        }
    }

    /**
     * Builds a sheet with the menu title and one card per action, in the order of
     * typeMenu.actions. Tapping a card routes to that action's route from the host activity.
     */
    private fun mountBottomSheet(typeMenu: MealTypeMenu) {
        val view = layoutInflater.inflate(R.layout.layout_bottom_sheet, null)

        val layout = view.findViewById<LinearLayout>(R.id.containerMore)
        view.findViewById<TextView>(R.id.bottomSheetTitle).text = typeMenu.title
        typeMenu.actions.forEach { action ->
            val bottomSheetView = layoutInflater.inflate(R.layout.item_more, null)
            bottomSheetView.findViewById<AppCompatTextView>(R.id.textItemMore).text = action.title
            bottomSheetView.findViewById<ImageView>(R.id.imageItemMore).load(action.imageUrl)
            bottomSheetView.findViewById<View>(R.id.cardItemMore).setOnClickListener {
                Router.route(activity, action.route)
            }
            layout.addView(bottomSheetView)
        }

        // SafeMaterialDialog may yield null; in that case bottomSheet becomes null, replacing any
        // sheet built earlier, and the add-meal button shows nothing.
        bottomSheet = SafeMaterialDialog(BottomSheet(LayoutMode.WRAP_CONTENT))?.apply {
            customView(view = view)
        }
    }

    /**
     * Called only from the success branch with non-null data. It ends both loading indicators,
     * then fills the cards, the sheet and the list.
     */
    private fun mountDayMeal(data: DayResult) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeDayMeals).hideLoading()
        showLoading(false)

        // Only one of the two cards is filled and shown: recommendations when present, otherwise
        // the summary header. The visible calls below keep the other card hidden.
        if (data.recommendation != null) {
            mountMealsRecommendationsCard(data.recommendation)
        } else {
            mountNoRecommendationsCard(data)
        }
        mountBottomSheet(data.types)

        requireView().findViewById<View>(R.id.cardMealsRecommendations).visible(data.recommendation != null)
        requireView().findViewById<View>(R.id.cardViewHeaderEat).visible(data.recommendation == null)
        adapter.updateList(data.meals)
        // The empty state appears for null or empty meals. Because updateList ignores null, the
        // previous rows stay in the list when meals is null.
        requireView().findViewById<View>(R.id.textEmptyState).visible(data.meals.isNullOrEmpty())
    }

    /**
     * Only the first five recommendations have slots. Index 0 fills the circular main indicator,
     * indexes 1 to 4 fill the bar items, and any further entries are skipped. A slot with no
     * matching entry keeps whatever it showed before.
     */
    private fun mountMealsRecommendationsCard(recommendations: List<Recommendation>?) {
        recommendations?.forEachIndexed { index, recommendation ->
            when (index) {
                0 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.titleMainNutri).text =
                        recommendation.title
                    requireView().findViewById<AppCompatTextView>(R.id.labelMainNutri).text =
                        recommendation.progress
                    // The circular bar takes a float, so a fraction of 0.456 is shown as 45.6.
                    requireView().findViewById<CircularProgressBar>(R.id.progressMainNutri)
                        .setProgress(recommendation.percentage.times(100).toFloat())
                }
                1 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.titleNutriItem1).text =
                        recommendation.title
                    requireView().findViewById<AppCompatTextView>(R.id.labelNutriItem1).text =
                        recommendation.progress
                    // The bars take whole numbers: 0.456 times 100 is 45.6, which is truncated to
                    // 45.
                    requireView().findViewById<ProgressBar>(R.id.progressNutriItem1)
                        .setProgress(recommendation.percentage.times(100).toInt())
                }
                2 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.titleNutriItem2).text =
                        recommendation.title
                    requireView().findViewById<AppCompatTextView>(R.id.labelNutriItem2).text =
                        recommendation.progress
                    requireView().findViewById<ProgressBar>(R.id.progressNutriItem2)
                        .setProgress(recommendation.percentage.times(100).toInt())
                }
                3 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.titleNutriItem3).text =
                        recommendation.title
                    requireView().findViewById<AppCompatTextView>(R.id.labelNutriItem3).text =
                        recommendation.progress
                    requireView().findViewById<ProgressBar>(R.id.progressNutriItem3)
                        .setProgress(recommendation.percentage.times(100).toInt())
                }
                4 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.titleNutriItem4).text =
                        recommendation.title
                    requireView().findViewById<AppCompatTextView>(R.id.labelNutriItem4).text =
                        recommendation.progress
                    requireView().findViewById<ProgressBar>(R.id.progressNutriItem4)
                        .setProgress(recommendation.percentage.times(100).toInt())
                }
            }
        }
    }

    private fun mountMealsSummary(summary: List<PairEating>) {
        // Cleared first so that a reload does not append a second copy of the summary rows.
        requireView().findViewById<LinearLayout>(R.id.containerMealResume).removeAllViews()
        summary.forEach {
            val custom = layoutInflater.inflate(R.layout.item_meal_resume, null)
            custom.findViewById<AppCompatTextView>(R.id.nameMealResume).text = it.title
            custom.findViewById<AppCompatTextView>(R.id.valueMealResume).text = it.value
            requireView().findViewById<LinearLayout>(R.id.containerMealResume).addView(custom)
        }
    }

    /**
     * Summary rows are drawn only when a summary exists; the header title is shown only when the
     * summary is null.
     */
    private fun mountNoRecommendationsCard(data: DayResult) {
        data.summary?.let { mountMealsSummary(it) }
        requireView().findViewById<View>(R.id.titleHeaderEat).visible(data.summary == null)
    }

    /**
     * A new Observer is created on each call. A success without data is handled as an error using
     * the resource's message.
     */
    private fun observeDayMeal(): Observer<CdiResource<DayResult>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> {
                    showLoading(true)
                }
                Status.SUCCESS -> {
                    it.data?.let { day ->
                        mountDayMeal(day)
                    } ?: run {
                        handleError(it.getErrorMessage(requireContext()))
                    }
                }
                Status.ERROR -> {
                    handleError(it.getErrorMessage(requireContext()))
                }
            }
        }
    }

    /**
     * Passes true, unlike the first load in onViewCreated, which uses day's default argument. The
     * returned LiveData is observed with a new observer tied to the view lifecycle.
     */
    private fun updateDayMeals() {
        viewModel.day(true).observe(viewLifecycleOwner, observeDayMeal())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before the ViewModelProvider line, which needs vmFactory, and before
        // onViewCreated, which uses the adapter.
        EatingInjector.component.inject(this)
        // Keyed to this fragment, so recreating the view returns the same view model instance.
        viewModel = ViewModelProvider(this, vmFactory).get(DayMealsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_day_meals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list needs a layout manager before it can show any rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerDayMeals).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerDayMeals).adapter = adapter

        requireView().findViewById<ImageView>(R.id.buttonBackHeaderEat).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.buttonOptionHeaderEat).setOnClickListener {
            Toast.makeText(requireContext(), "todo", Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<Button>(R.id.buttonAddMeal).setOnClickListener {
            // A safe call: nothing shows until a successful load has built the sheet, or if
            // SafeMaterialDialog returned null.
            bottomSheet?.show()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeDayMeals).setOnRefreshListener {
            updateDayMeals()
        }

        // Starts the initial load. Observing with viewLifecycleOwner stops delivery when the view
        // is destroyed, so callbacks never reach a view that is gone.
        viewModel.day().observe(viewLifecycleOwner, observeDayMeal())
    }
}
