package br.com.quarenex.app.programs_data.models

import br.com.quarenex.app_components.models.DiscoverTag
import java.util.Locale

data class ProgramCategoryItem(
    val title: String? = null,
    val description: String? = null,
    val route: String? = null,
    val tags: List<DiscoverTag>? = null
) {
    /** What the text search matches: title and description in lower case, letters and digits only. */
    override fun toString(): String =
        "${title.orEmpty()}${description.orEmpty()}".lowercase(Locale.getDefault()).filter { it.isLetterOrDigit() }
}
