/*
 * Search answer: the filter tags and the programs they filter.
 */
package br.com.quarenex.app.programs_data.models

import br.com.quarenex.app_components.models.DiscoverTag

data class ProgramSearchResult(
    val filters: List<DiscoverTag>? = null,
    val items: List<ProgramCategoryItem>? = null
)
