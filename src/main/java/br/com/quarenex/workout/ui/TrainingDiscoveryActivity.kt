/*
 * Hosts the training discovery layout under a toolbar whose back action calls onBackPressed, and
 * finishes when an EnrollUpdate event reaches its main-thread subscriber.
 */
package br.com.quarenex.workout.ui

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.workout.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrainingDiscoveryActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trainings_discovery)

        setupDefaultToolbar(
            R.string.training_explore,
            backAction = { onBackPressed() },
            toolbarColor = R.color.trainingToolbarColor,
            titleColor = R.color.trainingToolbarTitleColor
        )
    }

    /**
     * The event's content is ignored; any EnrollUpdate closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(@Suppress("UNUSED_PARAMETER") event: EnrollUpdate) = finish()
}
