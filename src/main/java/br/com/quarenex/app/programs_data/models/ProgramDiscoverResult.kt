/*
 * Discover answer: its sections of collection cards, null when absent.
 */
package br.com.quarenex.app.programs_data.models

import br.com.quarenex.app_components.models.DiscoverItem

data class ProgramDiscoverResult(
    val items: List<DiscoverItem>? = null
)
