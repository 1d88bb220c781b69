/*
 * The political_agreement request body. terms is a var, so it can be filled in before sending.
 */
package br.com.peldatec.politicalagreement.model

data class PoliticalAgreementRequest(
    val app: String,
    val devicekey: String,
    val email: String?,
    val platform: String,
    var terms: List<Term>?
)
