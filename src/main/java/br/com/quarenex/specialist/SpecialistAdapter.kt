package br.com.quarenex.specialist

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import br.com.quarenex.app_components.webview.WebFragment
import br.com.quarenex.base_api.Host

/**
 * The fragment order is fixed as appointments, gatherings, messages, matching the tab indices 0, 1
 * and 2 in SpecialistFragment.
 */
class SpecialistAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    val fragments = mutableListOf<Fragment>(
            WebFragment.open(Host.url + "/appointments"),
            WebFragment.open(Host.url + "/gatherings"),
            WebFragment.open(Host.url + "/messages")
    )

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        // A new fragment on every call, kept in fragments so SpecialistFragment reaches the page
        // shown. An out-of-range position gets the first page instead of throwing.
        val path = listOf("/appointments", "/gatherings", "/messages").getOrNull(position) ?: "/appointments"
        return WebFragment.open(Host.url + path).also { if (position in fragments.indices) fragments[position] = it }
    }

}
