/*
 * Shows a list of discoverable programs in a RecyclerView, with the data coming from a view model
 * built by the injected factory. onCreateView must run injection and create the view model and
 * adapter before onViewCreated wires the list and starts the first load. Each load returns
 * observable resource states. Loading shows the spinner, success builds the toolbar and fills the
 * adapter, and an error shows a message whose retry forces a reload. onNeedUpdate and error
 * retries force a reload, while the first load from onViewCreated does not.
 */
package br.com.quarenex.app.programs.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app.programs.R
import br.com.quarenex.app.programs.di.ProgramsInjector
import br.com.quarenex.app.programs.view_model.ProgramExploreViewModel
import br.com.quarenex.app.programs.view_model.ProgramsViewModelFactory
import br.com.quarenex.app.programs_data.models.ProgramDiscoverResult
import br.com.quarenex.app_components.adapters.DiscoverAdapter
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.models.ButtonVip
import br.com.quarenex.auth.Auth
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.events.Events
import br.com.quarenex.router.Router
import com.google.gson.Gson
import javax.inject.Inject

class ProgramsExploreFragment: BaseCdiFragment() {

    @Inject
    lateinit var vmFactory: ProgramsViewModelFactory

    private lateinit var viewModel: ProgramExploreViewModel

    private lateinit var adapter: DiscoverAdapter

    private var isVitat = false

    override fun onNeedUpdate() {
        getPrograms(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must happen before the next line reads vmFactory, because reading an
        // uninitialised lateinit property throws.
        ProgramsInjector.getComponent().inject(this)
        // Scoping the view model to this fragment lets it survive configuration changes of the
        // fragment.
        viewModel = ViewModelProvider(this, vmFactory).get(ProgramExploreViewModel::class.java)
        adapter = DiscoverAdapter(requireContext())
        return inflater.inflate(R.layout.fragment_programs_explore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Events.sendAnalytics("programs_explore_screen_opened")

        requireView().findViewById<RecyclerView>(R.id.recyclerExplorePrograms)
            .layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerExplorePrograms)
            .adapter = adapter

        // A null destination from the adapter is still routed, as an empty string, rather than
        // skipping the call.
        adapter.setOnItemClick { _, d ->
            Router.route(requireActivity(), d ?: "")
        }

        getPrograms()
    }

    private fun getPrograms(forceReload: Boolean = false) {
        // Observing with viewLifecycleOwner stops updates once the fragment's view is destroyed,
        // even if the fragment itself lives on.
        viewModel.getPrograms(forceReload).observe(viewLifecycleOwner, observePrograms())
    }

    private fun handleProgramsSuccess(program: ProgramDiscoverResult) {
        // The toolbar is built only after a successful load, not when the view is created.
        mountToolbar()
        adapter.updateItems(program.items)
        showLoading(false)
    }

    private fun handleError(errorMessage: String?) {
        handleErrorMessage(errorMessage) {
            getPrograms(true)
        }
    }

    private fun isProgramsDiscoverActivity(): Boolean {
        return activity is ProgramsDiscoverActivity
    }

    private fun mountToolbar() {

        var toolbarColor = R.color.programDiscoverToolbarColor
        var titleColor = R.color.myInverseText

        // Inside ProgramsDiscoverActivity the toolbar gets a back action and the discover colours;
        // in any other host it has no back action and uses the default colours.
        val backAction: (() -> Unit)? = if (isProgramsDiscoverActivity()) {
            { activity?.onBackPressed() }
        } else {
            toolbarColor = R.color.defaultToolbarColor
            titleColor = R.color.defaultToolbarTitleColor

            null
        }

        val btn = "".let {
            if (it.isEmpty()) ButtonVip(
                "Seja PRO",
                "paywall"
            )
            else try {
                Gson().fromJson(it, ButtonVip::class.java)
            } catch (e: Exception) {
                ButtonVip("Seja PRO", "paywall")
            }
        }


        setupDefaultToolbar(
            r = R.string.programs,
            backAction = backAction,
            toolbarColor = toolbarColor,
            titleColor = titleColor,
            gravity = if (isVitat) Gravity.START else Gravity.CENTER,
            buttonVip = if (Auth.subscriber?.not() == true) {
                btn
            } else null
        )
    }

    private fun observePrograms(): Observer<CdiResource<ProgramDiscoverResult>> {
        return Observer { resource ->
            when (resource.status) {
                Status.LOADING -> {
                    showLoading(true)
                }
                Status.SUCCESS -> {
                    // A success that carries no data is handled as an error with the default
                    // message, so the user still gets a retry.
                    resource.data?.let { programs ->
                        handleProgramsSuccess(programs)
                    } ?: run {
                        handleError(resources.getString(R.string.error_default))
                    }
                }
                Status.ERROR -> {
                    // The retry offered by handleError calls getPrograms(true), so failed loads
                    // are always retried with a forced reload.
                    handleError(resource.getErrorMessage(requireContext()))
                }
                else -> {}
            }
        }
    }

}
