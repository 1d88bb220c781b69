/*
 * Callbacks a fasting chronometer screen implements so fasting state can drive its labels,
 * buttons, timers, sharing and alarm setup. It also receives protocol data and error reporting.
 * setFastingTimer defaults its start to the current time and its previous progress to zero.
 */
package br.com.valsatro.app.fasting.view

import br.com.valsatro.app.fasting.model.CurrentFastingResponse
import java.util.GregorianCalendar

interface FastingChronometerView {
    fun stopTimerAndProgress()
    fun stopAllTimer()
    fun resumeFasting()
    fun trackingProtocols(fastingProtocols: CurrentFastingResponse)
    fun setStartState(response: CurrentFastingResponse)
    fun setNoFastingLabels()
    fun setEndedLabels()
    fun startFastingBtn()
    fun abortProtocol()
    fun setResumeLabels()
    fun setStopFastingBtn()
    fun setShareButton()
    fun hideAllTextViews()
    fun hideAllTextViewsOnFinished()
    fun showAllTexts()
    fun setSharedAndAlarm()
    fun setFreeProtocolDuration(userProtocolPeriod: ArrayList<Int>)
    fun setTimerLabels()
    fun displayApiError(throwable: Throwable)
    fun setFastingTimer(start: Long = GregorianCalendar().timeInMillis, previousProgress: Long = 0L)
}
