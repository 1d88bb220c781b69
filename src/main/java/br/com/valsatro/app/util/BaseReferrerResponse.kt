package br.com.valsatro.app.util

import com.google.gson.annotations.SerializedName

/**
 * Read from every API answer: the referrer id, 0 (InstallReferralHelper.NO_ID) when it has none.
 */
class BaseReferrerResponse(
    @SerializedName("referrer_id") val referrerId: Long = 0,
    val campaign: String? = null
)
