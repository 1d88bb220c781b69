/*
 * Hosts the training details layout with a coloured status bar; its EventBus subscriber finishes
 * the activity when an EnrollUpdate event is delivered on the main thread.
 */
package br.com.quarenex.workout.ui

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.changeStatusBarColor
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.workout.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrainingDetailsActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_details)
        changeStatusBarColor(R.color.eatYourGreens)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(@Suppress("UNUSED_PARAMETER") event: EnrollUpdate) = finish()
}
