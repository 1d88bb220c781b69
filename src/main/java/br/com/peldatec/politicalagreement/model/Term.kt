/*
 * One term, with its title, titleRoute and route, all nullable. It is Serializable like the
 * response that holds it.
 */
package br.com.peldatec.politicalagreement.model

import java.io.Serializable

data class Term(
    val title: String?,
    val titleRoute: String?,
    val route: String?
) : Serializable
