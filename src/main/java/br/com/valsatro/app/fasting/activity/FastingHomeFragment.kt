/*
 * Shows the fasting home screen. For a logged-in, online user it builds a presenter over an
 * API-backed repository and asks for the current fasting protocol. The presenter answers through
 * the view callbacks: setFastingProtocol passes the period status to redirect, and displayApiError
 * handles failures. redirect either routes known statuses to the timer or shows the no-protocol
 * layout with a start button. onDestroy releases the presenter if one was built.
 */
package br.com.valsatro.app.fasting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.valsatro.app.R
import br.com.valsatro.app.fasting.api.FastingProtocolApi
import br.com.valsatro.app.fasting.model.CurrentFastingResponse
import br.com.valsatro.app.fasting.presenter.FastingHomePresenter
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.utils.FastingPeriodShared
import br.com.valsatro.app.fasting.view.FastingHomeView
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BaseFragment
import br.com.valsatro.app.util.TNUtil

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class FastingHomeFragment : BaseFragment(), FastingHomeView {
  private var presenter: FastingHomePresenter? = null
  private lateinit var fastingChronometerView: View

  /**
   * Each call builds a new presenter that runs work on the IO scheduler and posts results to the
   * main thread, then requests the protocol at once; the retry button calls this again.
   */
  private fun bindAndInitHome() {
    val executor = ThreadExecutor(Schedulers.io())
    val postExecutor = PostThreadExecutor(AndroidSchedulers.mainThread())
    val home = FastingProtocolApi()
    val homeRepository = FastingHomeRepository(home)
    this.presenter = FastingHomePresenter(
      executor,
      postExecutor,
      this,
      homeRepository
    )
    presenter!!.getFastingProtocol()
  }

  private fun errorDialog() {
    // The dialog needs the host activity, so nothing is shown once the fragment is detached.
    if (isAdded) {
      val dialog = MaterialDialog(appCompatActivity).customView(
        R.layout.internet_error_dialog,
        scrollable = true
      )
      val customView = dialog.getCustomView()

      customView.findViewById<TextView>(R.id.errorMsgDetailTxt).text =
        appCompatActivity.getString(R.string.error_default_title)

      customView.findViewById<TextView>(R.id.internetErrorDialogTxt).text =
        appCompatActivity.getString(R.string.action_retry)
      // Retry dismisses the dialog first and then reruns the whole load, so a second failure can
      // open a new dialog.
      customView.findViewById<TextView>(R.id.internetErrorDialogTxt).setOnClickListener {
        dialog.dismiss()
        bindAndInitHome()
      }
      dialog.show()
    }
  }

  private fun redirect(status: String) {
    // The statuses "chronometer", "fasting", "eating" and "detail" all go to the timer route and
    // return; any other value, such as an empty status, falls through to the no-protocol layout.
    when (status) {
      "chronometer", FASTING, EATING, "detail" -> {
        RouTN.route(appCompatActivity, "fasting_timer")
        return
      }
    }
    fastingChronometerView.findViewById<LinearLayout>(R.id.progressHomeList).visibility = View.GONE

    fastingChronometerView.findViewById<ConstraintLayout>(R.id.layoutNoProtocol).visibility =
      View.VISIBLE
    (view?.findViewById<View>(R.id.btnStartProtocol) as Button).setOnClickListener {
      RouTN.route(appCompatActivity, "onboarding/fasting_start")
    }
  }

  /**
   * FastingHomeView implementation
   */
  override fun displayError(throwable: Throwable) {
  }

  override fun displayApiError(throwable: Throwable) {
    // When online, a failed call falls back to the status from FastingPeriodShared, so the user
    // still reaches the timer or the start screen; when offline, the failure is logged to
    // analytics and the retry dialog is shown.
    if (TNUtil.isOnline()) {
      redirect(FastingPeriodShared.Static.getProtocolStatus())
    } else {
      Analytics.logInstabilityError(TIMBER_TREE_TAG, throwable.message.toString())
      errorDialog()
    }
  }

  override fun displayCustomLoading() {
    Timber.log(1, "displayloading")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
    // The root view is kept in a field so redirect can later reach the progress and no-protocol
    // layouts inside it.
    fastingChronometerView = inflater.inflate(R.layout.activity_fasting_home, container, false)
      Analytics.customEvent("fasting_protocol_view")

    (activity as MainDrawerActivity).setToolbarTitle(getString(screenNameRes))
    if (Profile.getProfile().isLogged) {
      if (TNUtil.isOnline()) { bindAndInitHome() }
      else {
        Analytics.logInstabilityError(TIMBER_TREE_TAG, "initNotOnline")
        errorDialog()
      }
    } else {
      // Logged-out users are sent to onboarding and the activity is closed, so no request is made.
      RouTN.route(appCompatActivity, "onboarding")
      appCompatActivity.finish()
    }
    return fastingChronometerView
  }

  override fun onDestroy() {
    super.onDestroy()
    // presenter stays null when loading never started (logged out or offline at start), hence the
    // check.
    if (presenter != null) {
      presenter!!.destroy()
    }
  }

  override fun getScreenNameRes(): Int =
    R.string.menu_item_fasting

  override fun setFastingProtocol(userCurrent: CurrentFastingResponse) {
    redirect(userCurrent.currentTracking.period.status)
  }

  companion object {
    private const val TIMBER_TREE_TAG = "FastingHome"
    private const val EATING = "eating"
    private const val FASTING = "fasting"
    /**
     * Starts the activity itself and returns Unit, so callers get no Intent back.
     */
    fun newIntent(context: Context) {
      // The screen is shown inside the main screen, under its key.
      context.startActivity(Intent(context, MainDrawerActivity::class.java).putExtra("fragment_key", "FastingHome"))
    }
  }
}
