/*
 * Stores install attribution (referral, campaign and referral id) in its own SharedPreferences
 * file and returns fallback markers when a key is missing, so event payloads get text rather than
 * null. Each setter commits right away, and setUserReferral reports the referrer to Analytics
 * before saving it.
 */
package br.com.valsatro.app.util

import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics

class InstallReferralHelper {

    companion object Static {
        private const val REFERRAL_PREF = "install_referral_preferences"
        private const val USER_REFERRAL = "user_referral"
        private const val USER_CAMPAIGN = "user_campaign"
        private const val USER_REFERRAL_ID = "user_referral_id"
        private const val DEFAULT_NO_VALUE = "default_no_value"
        const val NO_ID = "0"
        const val NOT_FOUND = "not_found"
        const val NOT_SUPPORTED = "not_supported"
        const val UNABLE_CONNECT = "unable_to_connect"


        private val prefsInApp: SharedPreferences
            get() = ValsaTroApplication.context
                .getSharedPreferences(REFERRAL_PREF, Context.MODE_PRIVATE)

        private val editPreferences: SharedPreferences.Editor
            get() = prefsInApp.edit()


        /**
         * A missing key returns DEFAULT_NO_VALUE, which also shows up inside combined values such
         * as plg_campaign_origin.
         */
        val userReferral: String
            get() = prefsInApp.getString(USER_REFERRAL, DEFAULT_NO_VALUE)!!

        val userCampaign: String
            get() = prefsInApp.getString(USER_CAMPAIGN, DEFAULT_NO_VALUE)!!

        val userReferralId: String
            get() = prefsInApp.getString(USER_REFERRAL_ID, NO_ID)!!

        /**
         * True when a referral id is stored but no campaign has been saved.
         */
        val needUpdateReferralMatch: Boolean
            get(){
                return userReferralId != NO_ID && userCampaign == DEFAULT_NO_VALUE
            }

        fun callReferralEvent(utmOrigin : String){
            val bundle : HashMap<String,String> =  hashMapOf("referrer" to utmOrigin)
            Analytics.customEventWithParameters("plg_get_referrer",bundle)
        }

        fun setUserReferral(referral: String) {
            callReferralEvent(referral)
            // Saving a new referral drops the old campaign in the same commit.
            // needUpdateReferralMatch therefore turns true again whenever a referral id is already
            // stored.
            editPreferences.putString(USER_REFERRAL,referral).remove(USER_CAMPAIGN).commit()
        }

        fun setUserReferralId(referral: String) {
            editPreferences.putString(USER_REFERRAL_ID,referral).commit()
        }

        fun setUserCampaign(campaing: String) {
            editPreferences.putString(USER_CAMPAIGN,campaing).commit()
        }
    }
}
