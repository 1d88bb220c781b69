/*
 * Entry screen for exploring meditations. It sets its layout and a meditation-colored toolbar
 * whose back button calls onBackPressed, as the system back does. It closes when an EnrollUpdate
 * event reaches its subscriber method.
 */
package br.com.quarenex.meditation.ui

import android.os.Bundle
import br.com.quarenex.app_components.base.BaseCdiActivity
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.models.EnrollUpdate
import br.com.quarenex.meditation.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MeditationsDiscoveryActivity : BaseCdiActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meditation_discovery)
        setupDefaultToolbar(
            R.string.meditations_explore,
            background = R.color.meditationToolbarColor,
            textColor = R.color.meditationToolbarTitleColor,
            backAction = {
                onBackPressed()
            }
        )
    }

    /**
     * Main-thread EventBus handler: any EnrollUpdate, whatever its contents, finishes this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateEvent(update: EnrollUpdate) {
        finish()
    }
}
