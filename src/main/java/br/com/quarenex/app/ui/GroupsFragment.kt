/*
 * Shows a community screen that hosts web content inside this fragment. It inflates its layout,
 * sets the default toolbar with the secondary status bar color and the group title, then places a
 * WebFragment, opened on a fixed address, into the containerWebGroups view.
 */
package br.com.quarenex.app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.extensions.safeFragmentContext
import br.com.quarenex.app_components.extensions.setupDefaultToolbar
import br.com.quarenex.app_components.webview.WebFragment
import br.com.quarenex.sdk.R

class GroupsFragment : BaseCdiFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.fragment_groups_sdk, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupDefaultToolbar(
            statusBarForegroundColor = R.color.colorSecondary,
            titleRes = R.string.title_group,
        )


        // The web fragment is added through childFragmentManager, so it belongs to this fragment's
        // child manager and not to the parent's manager.
        safeFragmentContext {
            // After recreation the child manager restores the earlier WebFragment into this
            // container, so adding one only when the container is empty keeps a second copy from
            // being stacked on top.
            if (childFragmentManager.findFragmentById(R.id.containerWebGroups) == null) {
                childFragmentManager.beginTransaction()
                    .add(
                        R.id.containerWebGroups, WebFragment.open("https://api.app.example/community")
                    )
                    .commit()
            }
        }
    }

}
