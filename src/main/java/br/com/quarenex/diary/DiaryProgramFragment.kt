/*
 * Shows a diary journey screen: a header with day, date and a progress bar, a list of items, and
 * optional "more" and "options" bottom sheets. A result comes either from the DIARY_RESULT
 * argument or from DiaryViewModel through getDiary. getDiary's observer passes each successful
 * result to updateDiary and turns failures into a retryable error dialog. updateDiary fills the
 * header and list, stores the journey colors and builds the more sheet, so openBottomSheet has
 * nothing to show until a result with more has arrived. The header layout also depends on whether
 * the host activity is DayActivity.
 */
package br.com.quarenex.diary

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.quarenex.app_components.adapters.ProgramAdapter
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.custom_view.RoundedImageView
import br.com.quarenex.app_components.extensions.changeStatusBarColor
import br.com.quarenex.app_components.extensions.safeParseToColorDrawable
import br.com.quarenex.app_components.extensions.safeParseToColorInt
import br.com.quarenex.app_components.extensions.getQueryParameters
import br.com.quarenex.app_components.extensions.handleErrorMessage
import br.com.quarenex.app_components.extensions.showLoading
import br.com.quarenex.app_components.extensions.SafeBottomSheetDialog
import br.com.quarenex.app_components.extensions.hideLoading
import br.com.quarenex.app_components.extensions.visible
import br.com.quarenex.app_components.models.ButtonVip
import br.com.quarenex.app_components.models.MoreBottomSheet
import br.com.quarenex.auth.Auth
import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.base_api.Status
import br.com.quarenex.diary.di.DiaryInjector
import br.com.quarenex.diary.view_model.DiaryViewModel
import br.com.quarenex.diary.view_model.DiaryViewModelFactory
import br.com.quarenex.diary_data.model.DiaryResult
import br.com.quarenex.router.Router
import com.afollestad.materialdialogs.MaterialDialog
import javax.inject.Inject
import timber.log.Timber

class DiaryProgramFragment : BaseCdiFragment() {

    companion object {

        const val DIARY_RESULT = "DIARY_RESULT"
        const val DIARY_OPEN_MORE = "OPEN_MORE"

        /**
         * Puts the result in the arguments. onViewCreated reads it back with getSerializable and
         * as?, so a missing or non-matching value triggers a fetch instead.
         */
        fun open(diaryResult: DiaryResult): DiaryProgramFragment {

            val fragment = DiaryProgramFragment()
            fragment.arguments = bundleOf(
                DIARY_RESULT to diaryResult
            )
            return fragment
        }
    }

    /**
     * Created in onCreateView only after injection, because vmFactory is lateinit and reading it
     * earlier would throw.
     */
    private lateinit var homeViewModel: DiaryViewModel
    @Inject
    lateinit var vmFactory: DiaryViewModelFactory
    @Inject
    lateinit var adapter: ProgramAdapter

    /**
     * Colors of the last shown journey, kept so onResume can reapply them without a new result.
     */
    private var backgroundColor: String? = null
    private var titleColor: String? = null

    /**
     * Built by updateDiary only when the result has more; while null, openBottomSheet does
     * nothing.
     */
    private var bottomSheet: MaterialDialog? = null

    /**
     * Looked up inside the header container; they stay null when the layout lacks them, and every
     * use is null-safe.
     */
    private var textProgressBarHeader: TextView? = null
    private var progressBarHeader: ProgressBar? = null

    private var isVitat = false
    private var isQuarenex = false

    override fun onNeedUpdate() {
        Timber.tag("UpdateBus").d("[${this.javaClass.simpleName}] updating...")
        // Passes forceReload true, the same as pull-to-refresh and the error retry.
        getDiary(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection must come before ViewModelProvider, since the factory passed to it is the
        // injected vmFactory.
        DiaryInjector.inject(this)
        homeViewModel = ViewModelProvider(this, vmFactory).get(DiaryViewModel::class.java)
        return inflater.inflate(R.layout.fragment_diary_program, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Null leaves the stored colors untouched and only reapplies them, so the activity-wide
        // status bar color is restored after returning to this screen.
        setHeaderColors(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textProgressBarHeader = view.findViewById<ViewGroup>(R.id.header)?.findViewById(R.id.textProgressBarHeader)
        progressBarHeader = view.findViewById<ViewGroup>(R.id.header)?.findViewById(R.id.progressBarHeader)

        view.findViewById<RecyclerView>(R.id.recyclerDiary)?.apply {
            layoutManager = LinearLayoutManager(this@DiaryProgramFragment.context)
            adapter = this@DiaryProgramFragment.adapter
        }

        // Items of type "more" open the prebuilt sheet; any other item is routed, with an empty
        // route when none is given and its title under DIARY_ITEM_TITLE.
        adapter.setOnItemClick {
            if (it.type == "more") {
                openBottomSheet()
            } else {
                Router.route(requireActivity(), it.route ?: "", bundleOf("DIARY_ITEM_TITLE" to it.title))
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeDiary)?.setOnRefreshListener {
            getDiary(true)
        }

        // When opened for the More sheet, the journey is loaded here, and the sheet can only
        // appear once bottomSheet has been built by updateDiary.
        if (isFromMoreIntent()) {
            getDiary(false)
        } else {
            // as? yields null both for an absent key and for a value of another type; either way
            // the journey is fetched.
            val data = arguments?.getSerializable(DIARY_RESULT) as? DiaryResult
            if (data == null) {
                getDiary(false)
            } else {
                updateDiary(data)
            }
        }
        // Runs before any data arrives and again inside updateDiary for each result.
        updatePurchaseButton()
    }

    private fun getDiary(forceReload: Boolean) {
        // The observer is bound to viewLifecycleOwner, so it stops receiving updates once the view
        // is destroyed.
        homeViewModel.getDiaryJourney(getQueryParameters(), forceReload).observe(viewLifecycleOwner, observeJourney())
    }

    private fun observeJourney(): Observer<CdiResource<DiaryResult?>> {
        return Observer {
            when (it.status) {
                Status.LOADING -> showLoadingDiary(true)
                Status.SUCCESS -> {
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeDiary)?.hideLoading()
                    // A success that carries no data is shown as an error.
                    it.data?.let { data ->
                        updateDiary(data)
                    } ?: showErrorDialog(it.getErrorMessage(requireContext()))
                    // The flag is cleared after any success, even one without data, so later
                    // reloads do not reopen the more sheet.
                    setFromMoreIntent(false)
                }
                Status.ERROR -> {
                    showErrorDialog(it.getErrorMessage(requireContext()))
                }
                else -> {}
            }
        }
    }

    private fun showErrorDialog(errorMessage: String) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeDiary)?.hideLoading()
        // The dialog's retry action forces a reload.
        handleErrorMessage(errorMessage) {
            getDiary(true)
        }
    }

    private fun showLoadingDiary(show: Boolean) {
        // While opening for the More sheet, the full-screen loader stays hidden.
        if (!isFromMoreIntent()) {
            showLoading(show)
        }
    }

    private fun updateDiary(it: DiaryResult) {
        showLoadingDiary(false)
        updatePurchaseButton()
        // Uses view!!, so this must run only while the view exists: from onViewCreated or from the
        // view-lifecycle observer.
        view!!.findViewById<View>(R.id.buttonDiaryHeader).visible(it.options != null)
        view?.findViewById<AppCompatTextView>(R.id.textWelcomeHeader)?.text = resources.getString(R.string.diary_label)
        view?.findViewById<AppCompatTextView>(R.id.titleHeader)?.text = it.day.day
        view?.findViewById<AppCompatTextView>(R.id.textDayHeader)?.text = it.day.date
        view?.findViewById<AppCompatTextView>(R.id.titleHeader)?.visible(!it.day.day.isNullOrEmpty())
        view?.findViewById<AppCompatTextView>(R.id.textDayHeader)?.visible(!it.day.date.isNullOrEmpty())
        textProgressBarHeader?.text = it.day.progress
        textProgressBarHeader?.visible(!it.day.progress.isNullOrEmpty())
        progressBarHeader?.max = 100
        // percentage is a fraction: 0.42f becomes 42 of max 100. A null percentage gives 0 and
        // hides the bar.
        progressBarHeader?.progress = ((it.day.percentage ?: 0f) * 100).toInt()
        progressBarHeader?.visible(it.day.percentage != null)
        adapter.updateList(it.items)
        // Also stores the journey colors in the fields for onResume.
        setHeaderColors(it)
        // Each result with more replaces the sheet; a result without more leaves the previous
        // sheet in place.
        it.more?.let { more ->
            this.bottomSheet = SafeBottomSheetDialog(
                this.activity,
                MoreBottomSheet.mapFromApi(more)
            )
        }
        it.options?.let { options ->
            view?.findViewById<Button>(R.id.buttonDiaryHeader)?.setOnClickListener {
                openOptionsBottomSheet(MoreBottomSheet.mapFromApi(options))
            }
        }
        // A DayActivity host takes precedence over the isVitat header.
        if (isFromDayActivity()) {
            mountDayHeader(it)
        } else if (isVitat) {
            mountVitatHeader(it)
        }
        // Opened here because the sheet was built earlier in this same call.
        if (isFromMoreIntent()) {
            openBottomSheet()
        }
    }

    private fun updatePurchaseButton() {
        if (isQuarenex) {
            // A null profile is not treated as a subscriber, so the button shows.
            if (Auth.profile?.subscriber == true) {
                view?.findViewById<Button>(R.id.buttonDiaryHeader)?.visibility = View.GONE
            } else {
                view?.findViewById<Button>(R.id.buttonDiaryHeader)?.visibility = View.VISIBLE
            }
        } else if (isVitat) {
            view!!.findViewById<View>(R.id.buttonDiaryHeader).visible(true)
        } else if (!isFromDayActivity()) {
            // A fixed label and route. The fallbacks below apply only if ButtonVip yields null for
            // them.
            val vip = ButtonVip("Seja PRO", "paywall")

            view!!.findViewById<AppCompatTextView>(R.id.buttonVipDiaryToolbar).setOnClickListener {
                Router.route(activity, vip.route ?: "paywall")
            }
            view!!.findViewById<AppCompatTextView>(R.id.buttonVipDiaryToolbar).text = vip.label ?: "Seja PRO"
            // Shown only when Auth.subscriber is exactly false; a null value hides it like true.
            view!!.findViewById<View>(R.id.buttonVipDiaryToolbar).visible(Auth.subscriber == false)
        } else {
            // DayActivity hosts never show the options button.
            view!!.findViewById<View>(R.id.buttonDiaryHeader).visible(false)
        }
    }

    private fun isFromMoreIntent() = arguments?.containsKey(DIARY_OPEN_MORE) == true

    /**
     * Always removes the key, whatever value is passed; the return value is unused.
     */
    private fun setFromMoreIntent(value: Boolean) = arguments?.remove(DIARY_OPEN_MORE)

    private fun setHeaderColors(diaryResult: DiaryResult?) {
        diaryResult?.let {
            backgroundColor = it.journey.backgroundColor
            titleColor = it.journey.titleColor
        }
        // The local shadows the field; R.color.myInverseText is passed as the fallback for a null
        // or unparsable color.
        val titleColor = requireContext().safeParseToColorInt(titleColor, R.color.myInverseText)
        this.view?.findViewById<AppCompatTextView>(R.id.textWelcomeHeader)?.apply {
            setTextColor(titleColor)
        }
        this.view?.findViewById<ImageView>(R.id.buttonBackHeader)?.apply {
            setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP)
        }
        this.view?.findViewById<RoundedImageView>(R.id.viewHeaderBackground)?.apply {
            setImageDrawable(requireContext().safeParseToColorDrawable(backgroundColor, R.color.defaultHeaderColor))
        }
        // The status bar follows the header background, with the same default color.
        requireActivity().changeStatusBarColor(backgroundColor, R.color.defaultHeaderColor)
    }

    private fun openBottomSheet() {
        this.bottomSheet?.show()
    }

    private fun openOptionsBottomSheet(menu: MoreBottomSheet) {
        // A new sheet is built on each call; nothing keeps a reference to it afterwards.
        val sheet = SafeBottomSheetDialog(this.activity, menu)
        sheet?.show()
    }

    private fun isFromDayActivity() = this.activity is DayActivity

    /**
     * Day layout: the day name goes in the centered welcome line, the date moves to the title, the
     * day line is hidden, and back finishes the host activity.
     */
    private fun mountDayHeader(it: DiaryResult) {
        view?.findViewById<AppCompatTextView>(R.id.textWelcomeHeader)?.text = it.day.day
        view?.findViewById<AppCompatTextView>(R.id.textWelcomeHeader)?.gravity = Gravity.CENTER
        view?.findViewById<AppCompatTextView>(R.id.titleHeader)?.text = it.day.date

        view?.findViewById<AppCompatTextView>(R.id.textDayHeader)?.visible(false)
        view?.findViewById<AppCompatImageView>(R.id.buttonBackHeader)?.setOnClickListener {
            activity?.finish()
        }

        view?.findViewById<AppCompatImageView>(R.id.buttonBackHeader)?.visible(true)
    }

    /**
     * Unlike updateDiary, both lines are forced visible even when day or date is empty.
     */
    private fun mountVitatHeader(it: DiaryResult) {
        view?.findViewById<AppCompatTextView>(R.id.titleHeader)?.text = it.day.day
        view?.findViewById<AppCompatTextView>(R.id.titleHeader)?.visible(true)

        view?.findViewById<AppCompatTextView>(R.id.textDayHeader)?.text = it.day.date
        view?.findViewById<AppCompatTextView>(R.id.textDayHeader)?.visible(true)

        view?.findViewById<AppCompatImageView>(R.id.buttonBackHeader)?.setOnClickListener {
            activity?.finish()
        }

        view?.findViewById<AppCompatImageView>(R.id.buttonBackHeader)?.visible(true)
    }
}
