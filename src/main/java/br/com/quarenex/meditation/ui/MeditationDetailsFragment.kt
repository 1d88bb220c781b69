/*
 * Shows one meditation's details. The fragment injects a ViewModel factory and asks the ViewModel
 * for details keyed by getQueryParameters. It renders the observed resource into header views and
 * a list adapter. LOADING, SUCCESS and ERROR statuses drive the loading indicator, the content, or
 * an error message whose retry reloads with forceReload set. Injection must happen before factory
 * is read. The adapter and ViewModel are created in onCreateView so that onViewCreated can bind
 * and load them.
 */
package br.com.quarenex.meditation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.adapters.CollectionDetailAdapter
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.meditation.R
import br.com.quarenex.meditation.di.MeditationInjector
import br.com.quarenex.meditation.view_model.MeditationDetailsViewModel
import br.com.quarenex.meditation.view_model.ViewModelFactoryMeditation
import br.com.quarenex.meditation_data.model.MeditationDetailsResult
import br.com.quarenex.router.Router
import javax.inject.Inject

class MeditationDetailsFragment : BaseCdiFragment() {

    /**
     * Filled by MeditationInjector.component.inject(this). Reading it before that throws, because
     * it is lateinit.
     */
    @Inject
    lateinit var factory: ViewModelFactoryMeditation

    lateinit var viewModel: MeditationDetailsViewModel

    private lateinit var adapter: CollectionDetailAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must come first, because the following lines read factory. MeditationInjector.initialise
        // must already have set the component.
        MeditationInjector.component.inject(this)
        adapter = CollectionDetailAdapter(requireContext())
        // Scoped to this fragment, so the same ViewModel instance is returned to it across
        // configuration changes.
        viewModel = ViewModelProvider(this, factory).get(MeditationDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_meditation_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerMeditationDetails).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerMeditationDetails).adapter = adapter
        // A null item value is handed to Router as an empty string instead of null.
        adapter.setOnItemClick {
            Router.route(requireActivity(), it.orEmpty())
        }
        getMeditationDetails()
    }

    /**
     * The first load uses the default false, and retries pass true. Observation is bound to
     * viewLifecycleOwner, so updates stop once the view is destroyed.
     */
    private fun getMeditationDetails(forceReload: Boolean = false) {
        viewModel.getMeditationDetails(getQueryParameters(), forceReload).observe(
            viewLifecycleOwner, observeMeditationDetails()
        )
    }

    private fun handleSuccess(meditationResult: MeditationDetailsResult) {
        showLoading(false)

        // This runs on every successful result. Its back action finishes the hosting activity, not
        // only this fragment.
        requireActivity().setupDefaultToolbar(R.string.meditation, background = R.color.defaultToolbarColor, textColor = R.color.defaultToolbarTitleColor, backAction = {
            requireActivity().finish()
        })

        requireView().findViewById<ImageView>(R.id.imageBackground).load(meditationResult.imageUrl)
        requireView().findViewById<AppCompatTextView>(R.id.titleMeditationDetails).text = meditationResult.title
        // Title, description and subtitle views are hidden when their text is null or empty,
        // instead of showing blank space.
        requireView().findViewById<AppCompatTextView>(R.id.titleMeditationDetails).visible(!meditationResult.title.isNullOrEmpty())
        requireView().findViewById<AppCompatTextView>(R.id.descriptionMeditationDetails).text = meditationResult.description
        requireView().findViewById<AppCompatTextView>(R.id.descriptionMeditationDetails).visible(!meditationResult.description.isNullOrEmpty())
        requireView().findViewById<AppCompatTextView>(R.id.itemsLabelMeditationDetails).text = meditationResult.subtitle
        requireView().findViewById<AppCompatTextView>(R.id.itemsLabelMeditationDetails).visible(!meditationResult.subtitle.isNullOrEmpty())
        adapter.updateItems(meditationResult.items)
    }

    private fun observeMeditationDetails(): Observer<CdiResource<MeditationDetailsResult>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> showLoading(true)
                Status.SUCCESS -> {
                    // A SUCCESS without data is handled like ERROR and shows the same message with
                    // a forced-reload retry.
                    it.data?.let { meditationResult -> handleSuccess(meditationResult) } ?: run {
                        handleErrorMessage(it.getErrorMessage(requireContext())) {
                            getMeditationDetails(true)
                        }
                    }
                }
                Status.ERROR -> {
                    handleErrorMessage(it.getErrorMessage(requireContext())) {
                        getMeditationDetails(true)
                    }
                }
                else -> {}
            }
        }
    }
}
