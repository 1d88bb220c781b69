package br.com.valsatro.app.util

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint

/**
 * Counts an app session off the main thread: bumps the session count (when the last session is
 * more than five minutes old) and stamps this one as the last.
 */
class SessionsJob : Job(Params(PRIORITY).groupBy(GROUP)) {

    override fun onAdded() {}

    override fun onRun() {
        InappEventsHelper.incrementSessionNumber()
        InappEventsHelper.setLastSession()
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint =
        RetryConstraint.CANCEL

    companion object {
        private const val PRIORITY = 1
        private const val GROUP = "sessions"
    }
}
