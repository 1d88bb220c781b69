/*
 * Inflates the SDK notifications layout and hooks its exit button to a logout confirmation dialog.
 * Confirming routes to "logout" through Router and then finishes the host activity. Cancelling
 * only closes the dialog.
 */
package br.com.quarenex.sdk.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.SafeMaterialDialog
import br.com.quarenex.app_components.extensions.showDefault
import br.com.quarenex.router.Router
import br.com.quarenex.sdk.R

class NotificationsFragment : BaseCdiFragment() {

    private lateinit var notificationsViewModel: NotificationsViewModel

    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view model is scoped to this fragment through the deprecated ViewModelProviders API,
        // which is why the deprecation warning is suppressed above.
        notificationsViewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        return inflater.inflate(br.com.quarenex.sdk.R.layout.fragment_notifications_sdk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<View>(br.com.quarenex.sdk.R.id.buttonExit) as Button).setOnClickListener {
            // The dialog is cancelable, so tapping outside it or pressing back dismisses it
            // without logging out.
            SafeMaterialDialog(this)?.showDefault {
                title(R.string.logout)
                message(R.string.are_you_shure_logout)
                cancelable(true)
                positiveButton(R.string.yes) {
                    // Both steps are skipped when the fragment is detached, since activity is then
                    // null. Routing runs first so it gets the activity before that activity is
                    // finished.
                    activity?.let {
                        Router.route(it, "logout")
                    }
                    activity?.finish()
                }
                negativeButton(R.string.cancel)
            }
        }
    }
}
