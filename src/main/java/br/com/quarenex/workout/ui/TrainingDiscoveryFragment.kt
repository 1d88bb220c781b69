/*
 * Lists training items in a vertical RecyclerView and routes to the string of a tapped item.
 * onCreateView injects dependencies and builds the view model from the injected factory.
 * onViewCreated then wires the adapter and requests data. Each request's LiveData is observed with
 * the view lifecycle owner, and its status drives the loading indicator, the adapter contents or
 * an error message whose callback requests again with forceReload set. onNeedUpdate also forces a
 * reload.
 */
package br.com.quarenex.workout.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.quarenex.app_components.adapters.DiscoverAdapter
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.router.Router
import br.com.quarenex.workout.R
import br.com.quarenex.workout.di.TrainingInjector
import br.com.quarenex.workout.view_model.TrainingDiscoverViewModel
import br.com.quarenex.workout.view_model.ViewModelFactoryTraining
import br.com.quarenex.workoutdata.model.TrainingsResult

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_training_discovery.*

class TrainingDiscoveryFragment : BaseCdiFragment() {

    @Inject
    lateinit var factory: ViewModelFactoryTraining

    private lateinit var adapter: DiscoverAdapter

    lateinit var viewModel: TrainingDiscoverViewModel

    // Query parameters come from getQueryParameters and forceReload is passed through to the view
    // model. Observation is tied to viewLifecycleOwner, so this may only run once the view exists,
    // as from onViewCreated or later.
    private fun getTrainings(forceReload: Boolean = false) {
        viewModel.getTraining(getQueryParameters(), forceReload)
                .observe(viewLifecycleOwner, observeTrainings())
    }

    private fun handleSuccess(result: TrainingsResult) {
        showLoading(false)
        adapter.updateItems(result.items)
    }

    private fun observeTrainings(): Observer<CdiResource<TrainingsResult>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> showLoading(true)
                Status.SUCCESS -> {
                    // A SUCCESS carrying null data is handled like an error, so the user still
                    // gets a message and a reloading callback instead of an unchanged list.
                    it.data?.let { data -> handleSuccess(data) }
                            ?: handleErrorMessage(it.getErrorMessage(requireContext())) { getTrainings(true) }
                }
                Status.ERROR -> handleErrorMessage(it.getErrorMessage(requireContext())) { getTrainings(true) }
                else -> {}
            }
        }
    }

    override fun onNeedUpdate() {
        getTrainings(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must come before the factory access below, since factory is lateinit and stays
        // unset until inject runs.
        TrainingInjector.component.inject(this)
        adapter = DiscoverAdapter(requireContext())
        viewModel = factory.create(TrainingDiscoverViewModel::class.java)
        return inflater.inflate(R.layout.fragment_training_discovery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerTrainingDiscovery.layoutManager = LinearLayoutManager(requireContext())
        recyclerTrainingDiscovery.adapter = adapter
        // A null route string is replaced with an empty one before routing.
        adapter.setOnItemClick { _, s -> Router.route(requireActivity(), s ?: "", null, false) }
        getTrainings()
    }

}
