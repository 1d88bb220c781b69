/*
 * Shows one meal's details and lets the user remove food items from it. onCreateView injects
 * dependencies and builds the view model before inflating, so onViewCreated can wire the toolbar,
 * list adapter and listeners and then request the details. Detail results arrive through a
 * LiveData observer that switches between a loading state, an error message with retry, and
 * rendering. Rendering fills the type spinner, image, description, nutrient summary and food list.
 * Removing an item starts a separate request whose observer reacts only to errors.
 */
package br.com.quarenex.eating.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.eating.R
import br.com.quarenex.eating.di.EatingInjector
import br.com.quarenex.eating.view_model.MealDetailsViewModel
import br.com.quarenex.eating.view_model.ViewModelFactoryEating
import br.com.quarenex.eating_data.model.MealDetailsResult
import br.com.quarenex.eating_data.model.PairEating
import javax.inject.Inject

class MealDetailsFragment : BaseCdiFragment() {

    @Inject
    lateinit var vmFactoryEating: ViewModelFactoryEating

    @Inject
    lateinit var foodItemAdapter: MealDetailsAdapter

    private lateinit var viewModel: MealDetailsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must run first, because the next line reads the lateinit factory and would
        // throw if it were still unset.
        EatingInjector.component.inject(this)
        viewModel = vmFactoryEating.create(MealDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_meal_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Each removal starts a new observation tied to the view lifecycle. The list is not
        // reloaded here after a successful removal.
        foodItemAdapter.setOnItemRemoved {
            viewModel.removeFoodItem(it).observe(viewLifecycleOwner, observeRemoveFoodItem())
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerFoodsMealDetails).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = foodItemAdapter
        }

        // Pressing Done only drops focus from the description field.
        requireView().findViewById<AppCompatEditText>(R.id.textDescriptionMealDetails)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requireView().findViewById<AppCompatEditText>(R.id.textDescriptionMealDetails).clearFocus()
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after focus is cleared.
                false
            }

        // Save only finishes the host activity.
        requireView().findViewById<Button>(R.id.buttonSaveMealDetails).setOnClickListener {
            activity?.finish()
        }

        getMealDetails()
    }

    /**
     * The first load uses the default false. Both retry paths pass true so the view model is asked
     * to reload.
     */
    private fun getMealDetails(forceReload: Boolean = false) {
        viewModel.details(getQueryParameters(), forceReload)
            .observe(viewLifecycleOwner, observeMealDetails())
    }

    private fun mountMealDetails(data: MealDetailsResult) {
        showLoading(false)
        requireView().findViewById<Spinner>(R.id.spinnerTypeMealDetails).run {
            adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                data.types.map { type -> type.text })
            // Labels and values are mapped from the same list in the same order, so the index of
            // the meal's type among the values is also the position of its label. For example,
            // with values [a, b, c] and a meal of type b, position 1 is selected.
            setSelection(data.types.map { type -> type.value }.indexOf(data.meal.type))
        }

        requireView().findViewById<ImageView>(R.id.imageMealDetails).run {
            load(
                data.meal.imageUrl,
                R.drawable.ic_camera_select
            )
        }

        // With a null description, the text is left untouched and the field keeps whatever it
        // already shows.
        data.meal.description?.let {
            requireView().findViewById<AppCompatEditText>(R.id.textDescriptionMealDetails)
                .setText(it, TextView.BufferType.EDITABLE)
        }

        mountMealsSummary(data.meal.nutrients)
        foodItemAdapter.updateList(data.items)
    }

    private fun mountMealsSummary(summary: List<PairEating>?) {
        // Old rows are cleared first, so a second successful load (for example after a retry)
        // replaces the summary rather than appending to it. A null summary leaves the container
        // empty.
        requireView().findViewById<LinearLayout>(R.id.containerSummaryMealDetails)
            .removeAllViews()

        summary?.forEach {
            // The row is inflated without a parent, so the layout parameters declared on its root
            // are not applied. addView then gives it default ones.
            layoutInflater.inflate(R.layout.item_meal_resume, null).also { view ->
                view.findViewById<AppCompatTextView>(R.id.nameMealResume).text = it.title
                view.findViewById<AppCompatTextView>(R.id.valueMealResume).text = it.value
                requireView().findViewById<LinearLayout>(R.id.containerSummaryMealDetails)
                    .addView(view)
            }
        }
    }

    private fun observeMealDetails(): Observer<CdiResource<MealDetailsResult>> {
        return Observer {
            when (it.status) {
                Status.ERROR -> {
                    handleErrorMessage(
                        errorMessage = it.getErrorMessage(requireContext()),
                        retryAction = {
                            getMealDetails(true)
                        }
                    )
                }
                Status.LOADING -> {
                    showLoading(true)
                }
                Status.SUCCESS -> {
                    // A success that carries no data is handled like an error, with the same retry
                    // action.
                    if (it.data != null) {
                        mountMealDetails(it.data!!)
                    } else {
                        handleErrorMessage(
                            errorMessage = it.getErrorMessage(requireContext()),
                            retryAction = {
                                getMealDetails(true)
                            }
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    private fun observeRemoveFoodItem(): Observer<CdiResource<Boolean>> {
        return Observer {
            when (it.status) {
                Status.ERROR -> {
                    // Removal errors are shown through the activity and offer no retry.
                    requireActivity().handleErrorMessage(
                        errorMessage = it.getErrorMessage(requireContext())
                    )
                }
                else -> Unit
            }
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<ImageView>(R.id.buttonBackHeaderEat).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<ImageView>(R.id.buttonOptionHeaderEat).setOnClickListener {
            Toast.makeText(requireContext(), "todo", Toast.LENGTH_SHORT).show()
        }

        // The shared header's option button is given a delete icon, and its click currently only
        // shows a toast.
        requireView().findViewById<ImageView>(R.id.buttonOptionHeaderEat)
            .setImageResource(R.drawable.ic_delete)

        requireView().findViewById<AppCompatTextView>(R.id.textWelcomeHeaderEat).text =
            resources.getString(R.string.edit_meal)
    }
}
