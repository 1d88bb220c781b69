package br.com.peldatec.politicalagreement

/**
 * Told how the terms screen ended: accepted (or nothing to accept), failed, passed or left with back.
 */
interface ShouldOpenPoliticalAgreement {
    fun onBackPressed()
    fun onComplete()
    fun onFailure(reason: String?)
    fun onNegative()
}
