/*
 * Shows either a program-day screen or a program explore screen in containerPrograms, chosen from
 * the diary journey loaded by DiaryViewModel. onCreateView injects dependencies and builds the
 * view model, onViewCreated starts the load, and the observer reacts to the loading, success and
 * error states. A successful result with data opens the day screen. A successful result without
 * data opens explore. An error shows a message whose retry loads again with forceReload set to
 * true.
 */
package br.com.valsatro.app.mvp.presentation.program

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.app.programs.ui.ProgramsExploreFragment
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.diary.DiaryProgramFragment
import br.com.quarenex.diary.view_model.DiaryViewModel
import br.com.quarenex.diary.view_model.DiaryViewModelFactory
import br.com.quarenex.diary_data.model.DiaryResult
import br.com.valsatro.app.R
import br.com.valsatro.app.di.ValsatroInjector
import javax.inject.Inject

class ProgramsFragment : BaseCdiFragment() {

    private lateinit var diaryViewModel: DiaryViewModel

    @Inject
    lateinit var vmFactory: DiaryViewModelFactory

    /**
     * Attaches the observer to the LiveData returned for the current query parameters. Binding it
     * to viewLifecycleOwner stops delivery once the view is destroyed.
     */
    private fun getProgramDay(forceReload: Boolean = false) {
        diaryViewModel.getDiaryJourney(getQueryParameters(), forceReload)
            .observe(viewLifecycleOwner, observeProgramDay())
    }

    /**
     * The retry passes true, while the first load in onViewCreated uses the default of false.
     */
    private fun handleError(errorMessage: String) {
        handleErrorMessage(errorMessage) {
            getProgramDay(true)
        }
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after state has been saved, at the
     * risk of that transaction not being restored.
     */
    private fun handleProgramDay(programResult: DiaryResult) {
        parentFragmentManager.beginTransaction()
            .replace(R.id.containerPrograms, DiaryProgramFragment.open(diaryResult = programResult))
            .commitAllowingStateLoss()
    }

    private fun handleProgramExplore() {
        parentFragmentManager.beginTransaction()
            .replace(R.id.containerPrograms, ProgramsExploreFragment())
            .commitAllowingStateLoss()
    }

    private fun observeProgramDay(): Observer<CdiResource<DiaryResult?>> {
        return Observer { result ->
            when (result.status) {
                Status.LOADING -> showLoading(true)
                Status.SUCCESS -> {
                    // Null data on success is not treated as an error. It sends the user to the
                    // explore screen instead of a program day.
                    result.data?.let {
                        handleProgramDay(it)
                    } ?: handleProgramExplore()
                }
                Status.ERROR -> handleError(result.getErrorMessage(requireContext()))
                else -> {
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before the ViewModelProvider call, because vmFactory is a lateinit set only by
        // injection.
        ValsatroInjector.component.inject(this)
        // The view model is scoped to this fragment, so the same instance is returned when the
        // view is recreated.
        diaryViewModel = ViewModelProvider(this, vmFactory).get(DiaryViewModel::class.java)

        return inflater.inflate(R.layout.fragment_programs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts the first load only after the view exists, because the observer depends on
        // viewLifecycleOwner.
        getProgramDay()
    }
}
