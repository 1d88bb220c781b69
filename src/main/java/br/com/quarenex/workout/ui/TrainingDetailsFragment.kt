/*
 * Shows a training's details. onCreateView injects and builds the view model and list adapter,
 * onViewCreated wires the list and requests the details for the screen's query parameters, and the
 * observer fills the toolbar, background image, texts and items. A SUCCESS without data is handled
 * like ERROR, and both offer a retry that requests again with force true. Clicking an item routes
 * to the string the adapter passes, or to an empty route when that is null.
 */
package br.com.quarenex.workout.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.quarenex.app_components.adapters.CollectionDetailAdapter
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.queryParameters
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.router.Router
import br.com.quarenex.workout.R
import br.com.quarenex.workout.di.TrainingInjector
import br.com.quarenex.workout.view_model.TrainingDetailsViewModel
import br.com.quarenex.workout.view_model.ViewModelFactoryTraining
import br.com.quarenex.workoutdata.model.TrainingDetailsResult
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_training_details.*

class TrainingDetailsFragment : BaseCdiFragment() {

    @Inject
    lateinit var factory: ViewModelFactoryTraining
    private lateinit var adapter: CollectionDetailAdapter
    lateinit var viewModel: TrainingDetailsViewModel

    // force is false on first load and true on retry; observing with viewLifecycleOwner limits the
    // observation to the fragment view's lifetime.
    private fun getTrainingDetail(force: Boolean = false) {
        viewModel
            .getTrainingDetails(
                queryParameters,
                force
            ).observe(
                viewLifecycleOwner,
                observeTrainingDetails()
            )
    }

    // The toolbar's back action finishes the hosting activity; each text view is hidden when its
    // value is null or empty.
    private fun handleSuccess(trainingsResult: TrainingDetailsResult) {
        showLoading(false)
        requireActivity().setupDefaultToolbar(
            R.string.training,
            backAction = { requireActivity().finish() },
            toolbarColor = R.color.defaultToolbarColor,
            titleColor = R.color.defaultToolbarTitleColor
        )
        imageBackground.load(trainingsResult.imageUrl)
        titleTrainingDetails.text = trainingsResult.title
        titleTrainingDetails.visible(!trainingsResult.title.isNullOrEmpty())

        descriptionTrainingDetails.text = trainingsResult.description
        descriptionTrainingDetails.visible(!trainingsResult.description.isNullOrEmpty())

        itemsLabelTrainingDetails.text = trainingsResult.subtitle
        itemsLabelTrainingDetails.visible(!trainingsResult.subtitle.isNullOrEmpty())

        adapter.updateItems(trainingsResult.items)
    }

    private fun observeTrainingDetails(): Observer<CdiResource<TrainingDetailsResult>> {
        return Observer { res ->
            when (res.status) {
                Status.SUCCESS -> {
                    res.data?.let {
                        handleSuccess(it)
                    } ?: handleErrorMessage(res.getErrorMessage(requireContext())) {
                        getTrainingDetail(true)
                    }
                }
                Status.ERROR -> handleErrorMessage(res.getErrorMessage(requireContext())) {
                    getTrainingDetail(true)
                }
                // Loading only shows the loader; handleSuccess hides it again.
                Status.LOADING -> showLoading(true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must come before factory is read on the following lines, and the adapter must
        // exist before onViewCreated attaches it.
        TrainingInjector.component.inject(this)
        adapter = CollectionDetailAdapter(requireContext())
        viewModel = factory.create(TrainingDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_training_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerTrainingDetails.layoutManager = LinearLayoutManager(requireContext())
        recyclerTrainingDetails.adapter = adapter
        adapter.setOnItemClick { Router.route(requireActivity(), it.orEmpty()) }
        // Requested after the adapter is attached, so handleSuccess can push the items straight
        // into it.
        getTrainingDetail()
    }
}
