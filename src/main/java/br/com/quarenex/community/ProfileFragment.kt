/*
 * Shows the user's profile screen. The view model is created in onCreateView, and onViewCreated
 * connects the statistics list and observes getProfile(). The observer shows loading, fills the
 * day-count card, statistics and toolbar on success, and opens an error dialog otherwise. The
 * dialog's button calls getProfile(true) and observes the result again, which is how a retry
 * reloads the screen. The toolbar's settings icon routes to "settings".
 */
package br.com.quarenex.community

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.community.di.CommunityInjector
import br.com.quarenex.community.view_model.CommunityViewModelFactory
import br.com.quarenex.community.view_model.ProfileViewModel
import br.com.quarenex.community_data.model.JourneyProfileResult
import br.com.quarenex.community_data.model.ProfileResult
import br.com.quarenex.router.Router

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_profile.*

class ProfileFragment : BaseCdiFragment() {

    // Set by the inject call in onCreateView, so it is only usable from then on.
    @Inject
    lateinit var vmFactory: CommunityViewModelFactory

    @Inject
    lateinit var adapter: ProfileAdapter

    // Assigned in onCreateView, which runs before onViewCreated and the retry action read it.
    private lateinit var profileViewModel: ProfileViewModel

    // A non-numeric day string is treated as 0. So "2" gives days, while "1", "0" or "abc" give
    // day.
    private fun handlePlural(currentDay: String): CharSequence {
        if ((currentDay.toIntOrNull() ?: 0) > 1)
            return getString(R.string.days)
        else
            return getString(R.string.day)
    }

    private fun mountCardRecord(journey: JourneyProfileResult) {
        // A null currentDay shows "0", but the label on the next line becomes null and so appears
        // blank.
        textCurrentDay.text = journey.currentDay ?: "0"
        textDaysText.text = journey.currentDay?.let { handlePlural(it) }
    }

    private fun mountProfile(profileResult: ProfileResult) {
        // Null journey or statistics are skipped, so that section keeps whatever it showed before.
        profileResult.journey?.let {
            mountCardRecord(it)
        }
        profileResult.statistics?.let {
            adapter.updateItems(it)
        }
        setupDefaultToolbar(
            title = profileResult.name,
            toolbarIcon = R.drawable.ic_settings,
            toolbarColor = R.color.defaultToolbarColor,
            fontColor = R.color.defaultToolbarTitleColor,
            onClickToolbarIcon = { onSettingsClick() }
        )
    }

    private fun observeProfile() = Observer<CdiResource<ProfileResult>> {
        when (it.status) {
            // showLoading(false) is only reached when data is present. The null-data branch goes
            // to the same dialog as ERROR.
            Status.LOADING -> {
                showLoading(true)
            }
            Status.SUCCESS -> {
                if (it.data != null) {
                    mountProfile(it.data!!)
                    showLoading(false)
                } else {
                    showErrorDialog(it.getErrorMessage(requireContext()))
                }
            }
            Status.ERROR -> {
                showErrorDialog(it.getErrorMessage(requireContext()))
            }
            else -> {
            }
        }
    }

    private fun onSettingsClick() {
        Router.route(requireActivity(), "settings")
    }

    private fun showErrorDialog(errorMessage: String) {
        // Observes with viewLifecycleOwner, so the retry observer is removed when the view is
        // destroyed.
        handleErrorMessage(errorMessage, buttonAction = {
            profileViewModel.getProfile(true).observe(viewLifecycleOwner, observeProfile())
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must come before vmFactory is read on the next line.
        CommunityInjector.getComponent().inject(this)
        profileViewModel = vmFactory.create(ProfileViewModel::class.java)
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LinearLayoutManager defaults to a vertical list.
        recyclerStatistics.layoutManager = LinearLayoutManager(context)
        recyclerStatistics.adapter = adapter
        // Tied to viewLifecycleOwner so updates stop once the view and its synthetic references
        // are gone.
        profileViewModel.getProfile().observe(viewLifecycleOwner, observeProfile())
    }
}
