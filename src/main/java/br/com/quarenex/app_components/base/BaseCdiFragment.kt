/*
 * Base fragment that is on the EventBus from attach to detach and handles NeedUpdate events the
 * same way as the activity base. onNeedUpdate runs on delivery on the main thread, and
 * onResumeUpdate runs once at the next resume.
 */
package br.com.quarenex.app_components.base

import android.content.Context
import androidx.fragment.app.Fragment
import br.com.quarenex.app_components.models.NeedUpdate
import java.util.concurrent.atomic.AtomicBoolean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

open class BaseCdiFragment : Fragment(), BaseFragmentView {
    private var baseActivity: BaseCdiActivity? = null
    private val needUpdateOnResume = AtomicBoolean(false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        baseActivity = this.activity as? BaseCdiActivity
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    protected open fun onNeedUpdate(){}

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNeedUpdateEvent(event: NeedUpdate) {
        needUpdateOnResume.set(true)
        Timber.tag("UpdateBus").d("need update fragments")
        onNeedUpdate()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag here means several events before one resume trigger onResumeUpdate
        // only once.
        if (needUpdateOnResume.getAndSet(false)){
            onResumeUpdate()
        }
    }

    protected open fun onResumeUpdate(){}
}
