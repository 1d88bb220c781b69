/*
 * Base activity that stays on the EventBus from creation until it finishes, keeps the latest
 * intent for reading query parameters, and turns NeedUpdate events into an immediate onNeedUpdate
 * call and a deferred onResumeUpdate call at the next resume. Both onCreate overloads end in the
 * private onCreate. A finishing task-root activity routes to the default destination as it pauses.
 */
package br.com.quarenex.app_components.base

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity
import br.com.quarenex.app_components.extensions.FlavorSDK
import br.com.quarenex.app_components.models.NeedUpdate
import br.com.quarenex.router.Router
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

open class BaseCdiActivity : AppCompatActivity() {

    private var lastIntent: Intent? = null

    /**
     * A missing intent, a missing key or a value of another type each yields a new empty map, so
     * callers never see null.
     */
    val queryParameters: HashMap<String, String>
        get() =
            lastIntent?.takeIf { it.extras?.containsKey("QUERY_PARAMETERS") == true }
                ?.getSerializableExtra("QUERY_PARAMETERS")
                    as? HashMap<String, String> ?: hashMapOf()

    val configurationChanged = AtomicBoolean(false)

    private val needUpdateOnResume = AtomicBoolean(false)

    override fun onConfigurationChanged(newConfig: Configuration) {
        configurationChanged.set(true)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        onCreate()
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNeedUpdateEvent(event: NeedUpdate) {
        needUpdateOnResume.set(true)
        Timber.tag("UpdateBus").d("need update activities")
        onNeedUpdate()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        lastIntent = newIntent
    }

    override fun onPause() {
        if (isFinishing) {
            EventBus.getDefault().unregister(this)

            // The short-circuit order matters: configurationChanged is read and reset only after
            // the first two checks pass, and a true value there skips routing once.
            if (isTaskRoot && !queryParameters.containsKey("avoidTaskRoot") &&
                !configurationChanged.getAndSet(false) && FlavorSDK.flavor != FlavorSDK.VITAT){
                Router.route(this, "default")
            }
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // getAndSet clears the flag, so several events before one resume give a single
        // onResumeUpdate call.
        if (needUpdateOnResume.getAndSet(false)){
            onResumeUpdate()
        }
    }

    override fun onDestroy() {
        // This is checked first because a finishing activity has already left the bus in onPause.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate()
    }

    private fun onCreate() {
        EventBus.getDefault().register(this)
        lastIntent = intent
    }

    protected open fun onNeedUpdate(){}

    protected open fun onResumeUpdate(){}
}
