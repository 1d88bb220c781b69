/*
 * Sets up a process-wide singleton by chained calls: build hands the context to
 * PoliticalAgreementRepository, params stores request values in shared public fields, and
 * shouldOpen records the callback before asking the repository. build runs the repository's init,
 * so it goes first.
 */
package br.com.peldatec.politicalagreement

import android.content.Context

object PoliticalAgreement {
    var shouldOpenPoliticalAgreement: ShouldOpenPoliticalAgreement? = null
    var app: String? = null
    var platform: String? = null
    var devicekey: String? = null
    var email: String? = null

    fun build(context: Context): PoliticalAgreement {
        PoliticalAgreementRepository.init(context)
        return this
    }

    fun params(
        app: String,
        platform: String,
        devicekey: String,
        email: String? = null
    ): PoliticalAgreement {
        // Each call overwrites all four fields, so leaving email out resets it to null.
        this.app = app
        this.platform = platform
        this.devicekey = devicekey
        this.email = email

        return this
    }

    fun shouldOpen(shouldOpenPoliticalAgreement: ShouldOpenPoliticalAgreement) {
        this.shouldOpenPoliticalAgreement = shouldOpenPoliticalAgreement

        PoliticalAgreementRepository.shouldOpen()
    }
}
