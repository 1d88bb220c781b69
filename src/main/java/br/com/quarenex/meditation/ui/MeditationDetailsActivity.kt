/*
 * Host screen for meditation details: it inflates its layout, recolors the status bar, and closes
 * itself when an EnrollUpdate event reaches its subscriber method.
 */
package br.com.quarenex.meditation.ui

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.changeStatusBarColor
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.meditation.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeditationDetailsActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meditation_details)
        changeStatusBarColor(R.color.purplelicious)
    }

    /**
     * EventBus calls this on the main thread. The event's contents are ignored, so any
     * EnrollUpdate finishes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(update: EnrollUpdate) {
        finish()
    }
}
