/*
 * Hosts the programs discover screen and closes it on the main thread when an EnrollUpdate or
 * JumpUpdate event is delivered through the event bus.
 */
package br.com.quarenex.app.programs.ui

import android.os.Bundle
import br.com.quarenex.app.programs.R
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.app_components.models.JumpUpdate
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProgramsDiscoverActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programs_discover)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnrollEvent(event: EnrollUpdate) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpEvent(event: JumpUpdate) {
        finish()
    }
}
