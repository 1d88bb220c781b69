/*
 * Shows a program's details and lets the user enroll or follow its footer links. Once the view
 * exists, it asks the view model for details keyed by the screen's query parameters. The observer
 * then either shows loading, fills the views, or shows an error message whose retry repeats the
 * request with a forced reload. The footer action button starts enrollment, first confirming when
 * the user is already in the program, or else routes to the action's route. Enrollment posts the
 * id from the query parameters and, on success, routes by app flavor and then fires the enroll
 * event route.
 */
package br.com.quarenex.app.programs.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.app.programs.R
import br.com.quarenex.app.programs.di.ProgramsInjector
import br.com.quarenex.app.programs.view_model.ProgramDetailsViewModel
import br.com.quarenex.app.programs.view_model.ProgramsViewModelFactory
import br.com.quarenex.app.programs_data.models.ProgramDetailResult
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.FlavorSDK
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.load
import br.com.quarenex.app_components.extensions.queryParameters
import br.com.quarenex.app_components.extensions.showDefault
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.router.Router
import javax.inject.Inject

class ProgramsDetailFragment : BaseCdiFragment() {

    @Inject
    lateinit var factory: ProgramsViewModelFactory
    lateinit var viewModel: ProgramDetailsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must come first: factory is lateinit, so building the view model before inject
        // would throw UninitializedPropertyAccessException.
        ProgramsInjector.component.inject(this)
        viewModel = ViewModelProvider(this, factory).get(ProgramDetailsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_program_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first load passes forceReload false; only error retries and onNeedUpdate force a
        // reload.
        getProgramDetails()
    }

    private fun getProgramDetails(forceReload: Boolean = false) {
        // Observing with viewLifecycleOwner ties delivery to the view's lifecycle, so updates stop
        // once the view is destroyed; each call attaches a fresh observer to whatever LiveData the
        // view model returns.
        viewModel.getProgramDetails(queryParameters, forceReload)
            .observe(viewLifecycleOwner, observeProgramDetails())
    }

    private fun observeProgramDetails(): Observer<CdiResource<ProgramDetailResult>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> {
                    showLoading(true)
                }
                Status.SUCCESS -> {
                    // A SUCCESS that carries null data is handled like an error, and its retry
                    // reloads with forceReload true.
                    it.data?.let { data ->
                        handleSuccess(data)
                    } ?: handleErrorMessage(it.getErrorMessage(requireContext())) {
                        getProgramDetails(true)
                    }
                }
                Status.ERROR -> {
                    handleErrorMessage(it.getErrorMessage(requireContext())) {
                        getProgramDetails(true)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun handleSuccess(programDetail: ProgramDetailResult) {
        showLoading(false)
        requireView().findViewById<EmojiAppCompatTextView>(R.id.textProgramDetailTitle).apply {
            text = programDetail.title
            visible(programDetail.title != null)
        }

        requireView().findViewById<AppCompatTextView>(R.id.textProgramDetailDescription).apply {
            // Flags 0 is legacy HTML mode, so markup such as <b> renders as styling rather than
            // literal text.
            text = programDetail.description?.let { HtmlCompat.fromHtml(it, 0) }
            visible(programDetail.description != null)
        }

        requireView().findViewById<ImageView>(R.id.imageProgramDetail).apply {
            load(programDetail.imageUrl)
            // Hidden for both null and empty URLs, so an imageUrl of "" leaves the image gone.
            visible(!programDetail.imageUrl.isNullOrEmpty())
        }

        requireView().findViewById<LinearLayout>(R.id.buttonProgramAction).apply {
            // The action button shows whenever footer.action exists, even if its route or label is
            // null.
            visible(programDetail.footer?.action != null)
        }

        requireView().findViewById<ImageView>(R.id.imageProgramDetailActionIcon).apply {
            load(programDetail.footer?.action?.iconUrl)
        }

        requireView().findViewById<AppCompatTextView>(R.id.buttonProgramActionText).apply {
            text = programDetail.footer?.action?.cto
        }

        requireView().findViewById<LinearLayout>(R.id.buttonProgramAction).setOnClickListener {
            // A substring match: a route like program.enroll?id=3 takes the enrollment path, while
            // a null route fails the == true check and falls to the else branch.
            if (programDetail.footer?.action?.route?.contains("program.enroll") == true) {
                // inProgram is a nullable Boolean; only true asks for confirmation, while false or
                // null starts the program at once.
                if (programDetail.inProgram == true) {
                    SafeMaterialDialog()?.showDefault {
                        title(R.string.hmm)
                        message(R.string.already_in_program)
                        positiveButton(R.string.yes) {
                            startProgram()
                        }
                        negativeButton(R.string.cancel)
                    }
                } else {
                    startProgram()
                }
            } else {
                programDetail.footer?.action?.route?.let { route ->
                    if (route.isNotEmpty()) {
                        Router.route(activity, route)
                    }
                }
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonProgramExplore).apply {
            visible(programDetail.footer?.explore != null)
            text = programDetail.footer?.explore?.cto
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonProgramExplore).setOnClickListener {
            programDetail.footer?.explore?.route?.let { route ->
                Router.route(activity, route)
            }
        }
    }

    private fun startProgram() {
        // The id is read from the same query parameters used to load the details; a missing id is
        // sent as a null value in the body.
        val programId = queryParameters["id"]

        val postBody = hashMapOf(
            "id" to programId?.toInt()
        )

        viewModel.startProgram(postBody)
            .observe(viewLifecycleOwner, observeStartProgram())
    }

    private fun observeStartProgram(): Observer<CdiResource<Boolean>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> {
                    showLoading(true)
                }
                Status.SUCCESS -> {
                    showLoading(false)
                    // Loading is hidden before navigating, so the indicator is not left showing
                    // while routes fire.
                    handleStartProgramSuccess()
                }
                Status.ERROR -> {
                    handleErrorMessage(it.getErrorMessage(requireContext())) {
                        // The retry calls startProgram again, which rebuilds the body and observes
                        // a new request.
                        startProgram()
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun handleStartProgramSuccess() {
        // VITAT stays on this screen after routing to updateHome, while other flavors route to
        // summer_challenge and then close the activity.
        when (FlavorSDK.flavor) {
            FlavorSDK.VITAT -> {
                if (activity != null) {
                    Router.route(activity, "external?route=updateHome")
                }
            }
            else -> {
                if (activity != null) {
                    Router.route(activity, "summer_challenge")
                }
                activity?.finish()
            }
        }
        // Dispara a rota do evento de inscrição
        if (activity != null) Router.route(activity, "event.enroll")
    }

    /**
     * A refresh requested through the base class always reloads the details with forceReload true.
     */
    override fun onNeedUpdate() {
        getProgramDetails(true)
    }
}
