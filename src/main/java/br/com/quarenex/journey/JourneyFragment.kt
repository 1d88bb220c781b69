/*
 * Shows the journey screen. The fragment injects its adapter and view-model factory, then observes
 * the CdiResource<JourneyResult> that JourneyViewModel returns. On success it fills the name, the
 * progress text, the progress bar and the day list. LOADING toggles the shared spinner. A success
 * without data is handled like an error, and both cases offer a retry that forces a reload.
 * onNeedUpdate also reloads with forceReload set.
 */
package br.com.quarenex.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.journey.di.JourneyInjector
import br.com.quarenex.journey.view_model.JourneyViewModel
import br.com.quarenex.journey.view_model.JourneyViewModelFactory
import br.com.quarenex.journey_data.model.JourneyResult
import br.com.quarenex.router.Router
import javax.inject.Inject

/**
 * The journey: the program the user follows, how far they are, and its calendar; a tap on a day
 * opens that day.
 */
class JourneyFragment : BaseCdiFragment() {

    @Inject
    lateinit var adapter: JourneyAdapter

    @Inject
    lateinit var vmFactory: JourneyViewModelFactory

    private lateinit var viewModel: JourneyViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before the next line: vmFactory is lateinit, and reading it before injection
        // throws.
        JourneyInjector.component.inject(this)
        // Scoped to this fragment, so the same view model is returned across configuration changes
        // instead of being rebuilt.
        viewModel = ViewModelProvider(this, vmFactory).get(JourneyViewModel::class.java)
        return inflater.inflate(R.layout.fragment_journey, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerJourney).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@JourneyFragment.adapter
        }
        // Opens the diary day screen with the day's id as the query value; for example, a day with
        // id 12 routes to "diary.day?day=12".
        adapter.setOnItemClick { day -> Router.route(requireActivity(), "diary.day?day=${day.id}") }
        getJourney()
    }

    override fun onNeedUpdate() {
        getJourney(true)
    }

    private fun getJourney(forceReload: Boolean = false) {
        // Observed with viewLifecycleOwner, so the observer stops when the view is destroyed
        // rather than the fragment. Each reload adds an observer to the LiveData that call
        // returns.
        viewModel.getDiaryJourney(forceReload = forceReload).observe(viewLifecycleOwner, observeJourney())
    }

    private fun observeJourney(): Observer<CdiResource<JourneyResult>> = Observer {
        when (it.status) {
            Status.LOADING -> showLoading(true)
            // A SUCCESS with null data falls through to the error path. Its retry, like the ERROR
            // branch's, passes forceReload = true.
            Status.SUCCESS -> it.data?.let { journey -> showJourney(journey) }
                ?: handleErrorMessage(it.getErrorMessage(requireContext())) { getJourney(true) }
            Status.ERROR -> handleErrorMessage(it.getErrorMessage(requireContext())) { getJourney(true) }
        }
    }

    private fun showJourney(result: JourneyResult) {
        showLoading(false)
        requireView().findViewById<TextView>(R.id.textJourneyName).text = result.journey.name
        requireView().findViewById<TextView>(R.id.textJourneyProgress).text = result.journey.progress
        // The percentage is multiplied by 100 and truncated by toInt: 0.375f gives 37, and a null
        // percentage gives 0.
        requireView().findViewById<ProgressBar>(R.id.progressJourney).progress = ((result.journey.percentage ?: 0f) * 100).toInt()
        adapter.updateList(result.days)
    }
}
