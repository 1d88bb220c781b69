/*
 * Hosts three web pages (appointments, gatherings, messages) in a ViewPager2 under a tabbed
 * toolbar. onViewCreated builds the adapter, then the tabs, then picks the start page from query
 * parameters. onResume and activity results go only to the page currently shown, found by indexing
 * the adapter's fragments list with the pager's current item. Swiping is disabled, so pages change
 * only from code.
 */
package br.com.quarenex.specialist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import br.com.quarenex.app_components.base.BaseCdiFragment
import br.com.quarenex.app_components.base.BaseFragmentView
import br.com.quarenex.app_components.extensions.queryParameters
import br.com.quarenex.app_components.extensions.setTextStyleOnTab
import br.com.quarenex.app_components.extensions.setupDefaultToolbarWithTab
import br.com.quarenex.base_api.extensions.checkIfContainsAndRemove

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_specialist.*

class SpecialistFragment : BaseCdiFragment() {

    // Assigned in onViewCreated, so any code that reads it must run after that.
    private lateinit var viewPageAdapter: SpecialistAdapter

    // Looks up the tab layout that setupDefaultToolbarWithTab prepares, so this must be called
    // after it; it styles only the tab selected at that moment.
    private fun setStyleOnFirstSelectedTab(view: View){
        val tabLayout = view.findViewById<TabLayout>(br.com.quarenex.app_components.R.id.tablayout)
        val tabSelected = tabLayout.getTabAt(tabLayout.selectedTabPosition)

        tabSelected?.let { setTextStyleOnTab(it, R.style.Caption_Bold) }
    }

    // Forwards the result to the visible page only; a null pager falls back to index 0, and a
    // missing or non-BaseFragmentView page makes this a no-op.
    override fun onBaseActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (viewPageAdapter.fragments.getOrNull(viewPagerContainer?.currentItem ?: 0) as? BaseFragmentView)?.onBaseActivityResult(requestCode, resultCode, data)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_specialist, container, false)
    }

    override fun onResume() {
        super.onResume()
        (viewPageAdapter.fragments.getOrNull(viewPagerContainer?.currentItem ?: 0) as? BaseFragmentView)?.reload()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPageAdapter = SpecialistAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.viewPagerContainer).adapter = viewPageAdapter

        setupDefaultToolbarWithTab(
                titleString = getString(R.string.title_professionals),
                toolbarColorId = R.color.defaultToolbarColor,
                viewPagerContainer = viewPagerContainer,
                titleColor = R.color.defaultToolbarTitleColor,
                tabLabels = listOf(R.string.appointments, R.string.gatherings, R.string.messages)
        )

        setStyleOnFirstSelectedTab(view)

        // Keys are checked in order, so with both gatherings and messages present the pager opens
        // on 1, and with none it opens on 0; false jumps without animation.
        viewPagerContainer.setCurrentItem(
                when {
                    queryParameters.checkIfContainsAndRemove("appointments") -> 0
                    queryParameters.checkIfContainsAndRemove("gatherings") -> 1
                    queryParameters.checkIfContainsAndRemove("messages") -> 2
                    else -> 0
                },
                false
        )

        viewPagerContainer.isUserInputEnabled = false
    }


}
