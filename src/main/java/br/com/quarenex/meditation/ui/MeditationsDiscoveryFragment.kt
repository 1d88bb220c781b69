/*
 * Shows a list of meditations in a RecyclerView and sends a tapped item's value to Router.
 * onCreateView injects the factory, builds the adapter and gets the view model, and onViewCreated
 * then wires up the list and asks for data. Each fetch returns a LiveData of CdiResource, and its
 * observer toggles loading, fills the adapter on success, or shows an error whose retry fetches
 * again with forceReload set. reload() and every retry take that same forced path.
 */
package br.com.quarenex.meditation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.adapters.DiscoverAdapter
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.meditation.R
import br.com.quarenex.meditation.di.MeditationInjector
import br.com.quarenex.meditation.view_model.MeditationsDiscoverViewModel
import br.com.quarenex.meditation.view_model.ViewModelFactoryMeditation
import br.com.quarenex.meditation_data.model.MeditationResult
import br.com.quarenex.router.Router
import javax.inject.Inject

class MeditationsDiscoveryFragment : BaseCdiFragment() {
    @Inject
    lateinit var factory: ViewModelFactoryMeditation

    lateinit var viewModel: MeditationsDiscoverViewModel
    private lateinit var adapter: DiscoverAdapter

    /**
     * Passes getQueryParameters() to the view model and observes the result tied to the view's
     * lifecycle, so the observer is dropped when the view is destroyed. With forceReload false,
     * the cached LiveData is reused and its last value is delivered again. With true, a new
     * request is started.
     */
    private fun getMeditations(forceReload: Boolean = false) {
        viewModel.getMeditations(getQueryParameters(), forceReload)
            .observe(viewLifecycleOwner, observeMeditations())
    }

    private fun handleSuccess(trainingsResult: MeditationResult) {
        showLoading(false)
        adapter.updateItems(trainingsResult.items)
    }

    /**
     * Maps each resource state to the UI: LOADING shows the spinner, SUCCESS fills the list, ERROR
     * offers a retry, and any other status does nothing.
     */
    private fun observeMeditations(): Observer<CdiResource<MeditationResult>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> {
                    showLoading(true)
                }
                Status.SUCCESS -> {
                    it.data?.let { result ->
                        handleSuccess(result)
                    } ?: run {
                        requireContext().let { context ->
                            handleErrorMessage(it.getErrorMessage(context)) {
                                getMeditations(true)
                            }
                        }
                    }
                }
                Status.ERROR -> {
                    requireContext().let { context ->
                        handleErrorMessage(it.getErrorMessage(context)) {
                            getMeditations(true)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Forces a fresh request instead of reusing the view model's cached LiveData.
     */
    override fun reload() {
        getMeditations(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before factory is read below, because the lateinit field would otherwise throw.
        MeditationInjector.component.inject(this)
        adapter = DiscoverAdapter(requireContext())
        // Scoped to the fragment, so the view model and its cached LiveData outlive a recreated
        // view.
        viewModel = ViewModelProvider(this, factory).get(MeditationsDiscoverViewModel::class.java)
        return inflater.inflate(R.layout.fragment_meditation_discovery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerMeditationDiscovery).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerMeditationDiscovery).adapter = adapter
        // A null item value is handed to Router as an empty string.
        adapter.setOnItemClick { _, value -> Router.route(requireActivity(), value ?: "") }
        getMeditations()
    }
}
