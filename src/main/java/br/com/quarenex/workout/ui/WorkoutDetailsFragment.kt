/*
 * Shows one workout. Before inflating, the fragment injects the training factory and builds
 * WorkoutDetailsViewModel; once the view exists, it asks for the workout named by the screen's
 * query parameters. The observer shows the spinner while loading and fills the screen on success
 * with data. An error, or a success without data, shows an error message whose retry reloads with
 * force set.
 */
package br.com.quarenex.workout.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.queryParameters
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.workout.R
import br.com.quarenex.workout.di.TrainingInjector
import br.com.quarenex.workout.view_model.ViewModelFactoryTraining
import br.com.quarenex.workout.view_model.WorkoutDetailsViewModel
import br.com.quarenex.workoutdata.model.WorkoutResult
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_workout_details.*

/**
 * A workout's details, from the query's id: its header facts and its exercises and rests. Start
 * opens the player with the workout, so it plays without loading it again.
 */
class WorkoutDetailsFragment : BaseCdiFragment() {

    @Inject
    lateinit var factory: ViewModelFactoryTraining
    lateinit var viewModel: WorkoutDetailsViewModel

    // force is false on the first load and true on retries. Observation uses the view's lifecycle,
    // so it stops when the view is destroyed.
    private fun getWorkoutDetails(force: Boolean = false) {
        viewModel.getWorkoutDetails(queryParameters, force).observe(viewLifecycleOwner, observeWorkoutDetails())
    }

    private fun handleSuccess(workout: WorkoutResult) {
        showLoading(false)
        // The toolbar is set up only once data arrives. Its back action finishes the whole
        // activity, not just this fragment.
        requireActivity().setupDefaultToolbar(
            R.string.workout,
            backAction = { requireActivity().finish() },
            toolbarColor = R.color.defaultToolbarColor,
            titleColor = R.color.defaultToolbarTitleColor
        )
        imageWorkoutDetails.load(workout.imageUrl)
        titleWorkoutDetails.text = workout.title
        subtitleWorkoutDetails.text = workout.subtitle
        // The subtitle and the description hide when null or empty. The header and the items have
        // no such check, so a null list only leaves its text empty.
        subtitleWorkoutDetails.visible(!workout.subtitle.isNullOrEmpty())
        descriptionWorkoutDetails.text = workout.description
        descriptionWorkoutDetails.visible(!workout.description.isNullOrEmpty())
        // Header facts share one line, separated by three spaces, e.g. "Time: 30   Level: 2".
        headerWorkoutDetails.text = workout.headerItems?.joinToString("   ") { "${it.title}: ${it.subtitle}" }
        itemsLabelWorkoutDetails.text = workout.itemsLabel
        // One item per line, and a missing duration shows as 0, e.g. "Squat · 40 s".
        itemsWorkoutDetails.text = workout.items?.joinToString("\n") { "${it.title} · ${it.duration ?: 0} s" }
        buttonStartWorkout.setOnClickListener {
            startActivity(Intent(requireContext(), StreamingActivity::class.java).putExtra(StreamingActivity.PARAM_WORKOUT, workout))
        }
    }

    private fun observeWorkoutDetails(): Observer<CdiResource<WorkoutResult>> {
        return Observer { res ->
            when (res.status) {
                // A success with null data is handled like an error, so the user still gets a
                // retry.
                Status.SUCCESS -> res.data?.let { handleSuccess(it) }
                    ?: handleErrorMessage(res.getErrorMessage(requireContext())) { getWorkoutDetails(true) }
                Status.ERROR -> handleErrorMessage(res.getErrorMessage(requireContext())) { getWorkoutDetails(true) }
                Status.LOADING -> showLoading(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // factory is lateinit and set by this inject, so the inject must run before
        // factory.create.
        TrainingInjector.component.inject(this)
        viewModel = factory.create(WorkoutDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_workout_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts here and not in onCreateView because viewLifecycleOwner, which the
        // observer needs, is only available once the view exists.
        getWorkoutDetails()
    }
}
