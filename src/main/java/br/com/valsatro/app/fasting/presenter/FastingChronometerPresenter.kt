/*
 * Drives the fasting chronometer screen for its view. Four local methods only order view calls to
 * draw the start, resume, stop and end states. The other methods send a repository request through
 * the base presenter's execute and add the subscription to disposables(). Success goes to a
 * matching view method, and any failure goes to displayApiError. Starting, loading the current
 * fast and changing the start date all report to setStartState, so the screen redraws the same way
 * after each of them.
 */
package br.com.valsatro.app.fasting.presenter

import br.com.valsatro.app.alarms.FastingAlarm
import br.com.valsatro.app.fasting.model.FastingPeriods
import br.com.valsatro.app.fasting.model.ProtocolStopRequest
import br.com.valsatro.app.fasting.model.ProtocolTracking
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.view.FastingChronometerView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter

/**
 * Both executors go only to BasePresenter, and view and repository are the only collaborators used
 * here.
 */
class FastingChronometerPresenter(
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor,
    private val view: FastingChronometerView,
    private var fastingRepository: FastingHomeRepository
) : BasePresenter(subscriberOn, observerOn) {
    /**
     * The global alarm flag is turned on before the view sets its shared state and alarm.
     * setFastingTimer is called with no previousProgress, so the timer uses the view's default
     * start point.
     */
    fun startFasting() {
        FastingAlarm.setAlarmEnabled(true)
        view.setSharedAndAlarm()
        view.showAllTexts()
        view.setTimerLabels()
        view.setFastingTimer()
        view.setStopFastingBtn()
    }

    /**
     * Unlike startFasting, this does not touch the FastingAlarm flag. The elapsed milliseconds
     * become previousProgress, so the timer continues rather than restarting; for example, 3600000
     * resumes one hour in.
     */
    fun resumeFasting(millisecondsFromStart: Long) {
        view.showAllTexts()
        view.setSharedAndAlarm()
        view.resumeFasting()
        view.setFastingTimer(previousProgress = millisecondsFromStart)
        view.setResumeLabels()
    }

    /**
     * This undoes the start state: texts are hidden, no-fasting labels are set, the timer is
     * stopped and the start button comes back. The alarm flag is left unchanged.
     */
    fun stopFasting() {
        view.hideAllTextViews()
        view.setNoFastingLabels()
        view.stopTimerAndProgress()
        view.startFastingBtn()
    }

    /**
     * The timer shows the elapsed time as in resumeFasting, but the screen ends with the ended
     * labels and a share button instead of a stop button.
     */
    fun endFasting(millisecondsFromStart: Long) {
        view.showAllTexts()
        view.setFastingTimer(previousProgress = millisecondsFromStart)
        view.setEndedLabels()
        view.setShareButton()
    }

    /**
     * The response is handed to the same setStartState used by currentFasting and changeStartDate.
     */
    fun startFreeProtocol(fastingPeriod: FastingPeriods) {
        disposables()
            .add(
                execute(fastingRepository.startFreeProtocol(fastingPeriod))
                    .subscribe(
                        { response ->
                            view.setStartState(response)
                        },
                        { e ->
                            view.displayApiError(e)
                        }
                    )
            )
    }

    /**
     * Loads the fast already in progress, if the repository reports one, and draws the screen from
     * it.
     */
    fun currentFasting() {
        disposables()
            .add(
                execute(fastingRepository.getCurrentFasting())
                    .subscribe(
                        { response ->
                            view.setStartState(response)
                        },
                        { e ->
                            view.displayApiError(e)
                        }
                    )
            )
    }

    /**
     * Only this request routes its response to trackingProtocols rather than setStartState.
     */
    fun trackingFasting(protocolTracking: ProtocolTracking) {
        disposables()
            .add(
                execute(fastingRepository.trackingProtocol(protocolTracking))
                    .subscribe(
                        { response ->
                            view.trackingProtocols(response)
                        },
                        { e ->
                            view.displayApiError(e)
                        }
                    )
            )
    }

    /**
     * Success carries no value the view needs, so the response is ignored.
     */
    fun abortProtocol(protocolAbortRequest: ProtocolStopRequest) {
        disposables()
            .add(
                execute(fastingRepository.abortProtocol(protocolAbortRequest))
                    .subscribe(
                        {
                            // Only the completion itself is signalled to the view.
                            view.abortProtocol()
                        },
                        { e ->
                            view.displayApiError(e)
                        }
                    )
            )
    }

    /**
     * The new start value is passed as the raw string received, and the returned state redraws the
     * screen.
     */
    fun changeStartDate(value: String) {
        disposables()
            .add(
                execute(fastingRepository.updateStart(value))
                    .subscribe(
                        { response ->
                            view.setStartState(response)
                        },
                        { e ->
                            view.displayApiError(e)
                        }
                    )
            )
    }

    /**
     * From the response, only userProtocolPeriod reaches the view.
     */
    fun getFreeProtocol() {
        disposables()
            .add(
                execute(fastingRepository.getFreeProtocol())
                    .subscribe(
                        { duration ->
                            view.setFreeProtocolDuration(duration.userProtocolPeriod)
                        },
                        { e ->
                            view.displayApiError(e)
                        }
                    )
            )
    }
}
