/*
 * The terms screen's content as political_agreement answers it: terms, colours, texts, cover image
 * and an error message. All of it is Serializable, Term included.
 */
package br.com.peldatec.politicalagreement.model

import java.io.Serializable

data class PoliticalAgreementResponse(
    val terms: List<Term>?,
    val accentColor: String?,
    val backgroundColor: String?,
    val title: String?,
    val description: String?,
    val cta: String?,
    val errorMessage: String?,
    val coverImage: String?
) : Serializable
