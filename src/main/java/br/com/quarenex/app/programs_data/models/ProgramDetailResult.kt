package br.com.quarenex.app.programs_data.models

data class ProgramDetailResult(
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val inProgram: Boolean? = null,
    val footer: ProgramDetailFooter? = null
)

/** The detail's buttons: the main action (enrol) and the way back to explore. */
data class ProgramDetailFooter(
    val action: ProgramDetailAction? = null,
    val explore: ProgramDetailAction? = null
)

data class ProgramDetailAction(
    val iconUrl: String? = null,
    val cto: String? = null,
    val route: String? = null
)
