package br.com.peldatec.politicalagreement

import android.content.Context
import android.content.Intent

/**
 * Decides with the stored acceptance whether the terms screen opens, and keeps the context the API reads its host from.
 */
object PoliticalAgreementRepository {

    internal lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
        PoliticalAgreementPreferences.init(context)
    }

    fun shouldOpen() {
        if (PoliticalAgreementPreferences.shouldOpenPoliticalAgreement()) {
            context.startActivity(
                Intent(context, PoliticalAgreementActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } else {
            PoliticalAgreement.shouldOpenPoliticalAgreement?.onComplete()
        }
    }
}
