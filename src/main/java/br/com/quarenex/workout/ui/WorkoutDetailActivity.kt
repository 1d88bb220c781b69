/*
 * Shows the workout details layout and finishes the screen whenever an EnrollUpdate event is
 * delivered through EventBus on the main thread.
 */
package br.com.quarenex.workout.ui

import android.os.Bundle

import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.workout.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkoutDetailActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_details)
    }

    /**
     * The event's contents are not read, so any EnrollUpdate closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(event: EnrollUpdate) = finish()
}
