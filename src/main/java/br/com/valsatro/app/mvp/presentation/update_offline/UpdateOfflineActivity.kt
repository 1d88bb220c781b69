/*
 * Runs one fetch of data into local storage, then opens the route passed as NEXT_ROUTE, or "diary"
 * when none is given.
 */
package br.com.valsatro.app.mvp.presentation.update_offline

import android.os.Bundle
import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.router.RouTN
import br.com.valsatro.app.mvp.presentation.common.ui.BaseActivity
import javax.inject.Inject

class UpdateOfflineActivity : BaseActivity() {
    @Inject
    lateinit var presenter: UpdateOfflinePresenter

    private lateinit var nextRoute: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_offline)

        // Injection must happen before presenter is used below, or the lateinit property throws.
        ValsaTroApplication.component.inject(this)
        nextRoute = intent.getStringExtra("NEXT_ROUTE") ?: "diary"

        presenter.fetchAndUpdateLocalData(::onUpdateSuccess, ::onUpdateError)
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    private fun onUpdateSuccess() {
        RouTN.route(this@UpdateOfflineActivity, nextRoute)
        finish()
    }

    /**
     * Failure ends the same way as success: the route still opens and this activity closes.
     */
    private fun onUpdateError(errorMessage: String) {
        RouTN.route(this@UpdateOfflineActivity, nextRoute)
        finish()
    }
}
