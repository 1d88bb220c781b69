/*
 * Builds analytics payloads for the monetization funnel: onboarding completion, offer views,
 * checkout start and purchase. Each event bundle mixes call arguments with engagement counters
 * read from InappEventsHelper and install attribution read from InstallReferralHelper, so those
 * stores must be filled earlier or their defaults are sent. Every method hands its Bundle to
 * Analytics.sendInappEvents under a fixed event name, and purchase also reports to Redirapp first.
 * The constants are the event and parameter keys, plus purchase-origin tags that callers pass as
 * sellPointOrigin.
 */
package br.com.valsatro.app.util

import android.os.Bundle
import br.com.quarenex.redirapp.Redirapp
import br.com.valsatro.app.material.analytics.Analytics

class InappEvents {
    companion object EVENTS {
        private const val START_CHECKOUT = "start_checkout"
        private const val ADD_TO_CART = "add_to_cart"
        private const val SUBSCRIBER = "user_subscriber"
        private const val TYPE = "item_type"
        private const val CURRENCY = "currency"
        private const val ITEM_ID = "item_id"
        private const val PRICE = "price"
        private const val UTM_ORIGIN = "utm_orign"
        private const val VIEWED_OFFER = "viewed_offer"
        private const val FINISHED_ONBOARDING = "finished_onboarding"
        const val E_COMMERCE_INAPP = "Google Store"
        const val E_COMMERCE_WEB = "webview"
        const val DATE = "date"
        const val PLG_ORIGIN = "plg_origin"
        const val DAYS_SINCE_FIRST_SESSION = "time_since_first_session"
        const val COUNT_SESSION = "count_sessions"
        const val OFFERS_VIEWED = "viewed_offers"
        const val DEBUG = "debug"
        const val APP_VERSION = "app_version"
        const val PLG_CAMPAIGN = "plg_campaign"
        const val UTM_NEW_APP = "new_style"
        const val _CTA = "_cta"
        const val _SAMSUNG = "_samsung"
        const val PURCHASE_ORIGIN_DIET_HEADER = "diary_header"
        const val PURCHASE_ORIGIN_OTHERS = "others"
        const val PURCHASE_ORIGIN_FASTING_HISTORY = "fasting_history_click"
        const val PURCHASE_ORIGIN_FASTING_TITLE = "fasting_title_click"
        const val PURCHASE_ORIGIN_FASTING_ACCESS = "fasting_access_click"
        const val PURCHASE_ORIGIN_MY_SUBSCRIPTION = "my_subscription"
        const val PURCHASE_ORIGIN_FOREGROUND = "onforeground"
        const val PURCHASE_ORIGIN_MY_DIET_CARDS = "my_diet_cards"
        const val PURCHASE_ORIGIN_MY_DIET_START = "my_diet_start_diet"
        const val PURCHASE_ORIGIN_MENU_CART = "menu_cart"
        const val PURCHASE_ORIGIN_AB = "ab_test"
        const val PURCHASE_ORIGIN_SUPPORT = "support_cta"
        const val PURCHASE_ORIGIN_FOOD_TAG_DETAILS = "food_tag_details"
        const val PURCHASE_ORIGIN_ADD_FOOD_TIPS = "add_food_tips_cta"
        const val PURCHASE_ORIGIN_FOOD_TAG_SEARCH = "food_tag_search"
        const val PURCHASE_ORIGIN_MY_DIET_SUPPORT = "my_diet_support"
        const val PURCHASE_ORIGIN_ADD_FOOD_RECIPE = "add_food_recipe"
        const val SAMSUNG_FLOW_URL = "https://api.app.example/subscription/samsung"
        const val PLG_CAMPAIGN_ORIGIN = "plg_campaign_origin"
        const val UTM_YES = "yes"
        const val PURCHASE_ORIGIN_FREE_LOGIN= "free_login"
        const val PURCHASE_ORIGIN_WORKOUT_START = "workout_start"
        const val PURCHASE_ORIGIN_ONBOARDING= "onboarding"
        const val PURCHASE_REMOVE_AD = "remove_alert"

        fun finishedOnboarding(){
            // Sent as the text "true" or "false", not as a boolean parameter.
            val isSubscriber = BillingManager.userIsSubscriber().toString()

            val bundle = Bundle()
            bundle.putString(SUBSCRIBER, isSubscriber)
            bundle.putString(COUNT_SESSION, InappEventsHelper.sessionNumberText)
            bundle.putString(DAYS_SINCE_FIRST_SESSION, InappEventsHelper.daysSinceFirstSessionText())
            bundle.putString(OFFERS_VIEWED,InappEventsHelper.offersViewedText)
            bundle.putString(UTM_ORIGIN, InstallReferralHelper.userReferral)

            Analytics.sendInappEvents(bundle, FINISHED_ONBOARDING)
        }

        /**
         * sellPointOrigin becomes the plg_origin parameter. The counters are only read here, not
         * incremented, so viewed_offers reflects whatever InappEventsHelper.incrementOffersViewed
         * recorded before this call.
         */
        fun offerViewed(sellPointOrigin : String){
            val bundle = Bundle()
            bundle.putString(COUNT_SESSION,InappEventsHelper.sessionNumberText)
            bundle.putString(DAYS_SINCE_FIRST_SESSION, InappEventsHelper.daysSinceFirstSessionText())
            bundle.putString(OFFERS_VIEWED,InappEventsHelper.offersViewedText)
            bundle.putString(PLG_ORIGIN, sellPointOrigin)
            bundle.putString(UTM_ORIGIN, InstallReferralHelper.userReferral)

            Analytics.sendInappEvents(bundle, VIEWED_OFFER)

        }

        /**
         * Falls back to the origin last saved with InappEventsHelper.addPurchaseEventOrigin, or
         * "others" when none was saved.
         */
        fun offerViewed(){
            offerViewed(InappEventsHelper.purchaseEventOrigin)
        }

        fun startCheckOut(sku: String,
                          currency: String,
                          price : String,
                          campaign: String,
                          type: String){
            startCheckOut(sku,currency,price.replace(",",".").toDouble(),campaign,type)
        }

        fun startCheckOut(sku: String?,
                          currency: String,
                          price : Double,
                          sellPointOrigin: String,
                          type: String){

            val bundle = Bundle()
            bundle.putString(COUNT_SESSION,InappEventsHelper.sessionNumberText)
            bundle.putString(DAYS_SINCE_FIRST_SESSION, InappEventsHelper.daysSinceFirstSessionText())
            bundle.putString(OFFERS_VIEWED,InappEventsHelper.offersViewedText)
            bundle.putDouble(PRICE,price)
            bundle.putString(CURRENCY,currency)
            bundle.putString(ITEM_ID, sku)
            bundle.putString(UTM_ORIGIN, InstallReferralHelper.userReferral)
            bundle.putString(PLG_ORIGIN, sellPointOrigin)
            bundle.putString(PLG_CAMPAIGN, InstallReferralHelper.userCampaign)
            // Joins campaign and origin with an underscore. With no stored campaign and origin
            // "menu_cart", this sends "default_no_value_menu_cart".
            bundle.putString(PLG_CAMPAIGN_ORIGIN, InstallReferralHelper.userCampaign+"_"+sellPointOrigin)

            // The same bundle is sent under both event names, so the two events carry identical
            // parameters.
            Analytics.sendInappEvents(bundle,START_CHECKOUT)
            Analytics.sendInappEvents(bundle,ADD_TO_CART)

        }

        fun purchase(sku: String? ="empty",
                     currency: String? ="BRL",
                     price: Double?,
                     sellPointOrigin: String? ="empty",
                     type: String? ="empty"){
            // A null price is passed on as "0.0". planId, flowId and paymentId are null, so the
            // full overload fills them with "empty" or with type.
            purchase(sku, currency, (price ?: 0.toDouble()).toString(), sellPointOrigin, type, null, null, null)
        }

        fun purchase(sku: String? ="empty",
                     currency: String?,
                     price: String?,
                     sellPointOrigin: String? ="empty",
                     type: String?,
                     planId: String?,
                     flowId:String?,
                     paymentId: String?){

            // Keeps only the numeric part of a formatted price such as "R$ 19,90"
            val priceValue = price?.replace(",",".")?.replace("[^\\d+(\\.\\d+)*]".toRegex(),"")?.toDouble() ?: 0.toDouble()

            // Parsing trace: "R$ 19,90" becomes "R$ 19.90", then the regex strips the symbol and
            // space, leaving 19.9. A null price gives 0.0. The parsed value reaches Redirapp
            // before any Analytics event is sent.
            Redirapp.logPurchase(priceValue,currency,sku)

            val bundle = Bundle()
            bundle.putDouble(PRICE, priceValue)
            // This first event carries only the price and a fixed currency code, whatever the
            // currency argument is.
            bundle.putString(CURRENCY,"BRL")

            Analytics.sendInappEvents(bundle, "ecommerce_purchase")

            val bundleEcommerce = Bundle()
            bundleEcommerce.putString("transaction_id", paymentId ?: "empty")
            // Affiliation prefers flowId, then type, then "empty".
            bundleEcommerce.putString("affiliation", flowId ?: type ?: "empty")
            bundleEcommerce.putString("currency", currency ?: "BRL")
            bundleEcommerce.putDouble("value", priceValue)
            bundleEcommerce.putString("item_id", planId ?: "empty")
            bundleEcommerce.putString("item_name", sku ?: "empty")
            bundleEcommerce.putString(COUNT_SESSION,InappEventsHelper.sessionNumberText)
            bundleEcommerce.putString(DAYS_SINCE_FIRST_SESSION, InappEventsHelper.daysSinceFirstSessionText())
            bundleEcommerce.putString(OFFERS_VIEWED,InappEventsHelper.offersViewedText)
            bundleEcommerce.putString(UTM_ORIGIN, InstallReferralHelper.userReferral)
            bundleEcommerce.putString(PLG_ORIGIN, sellPointOrigin)
            bundleEcommerce.putString(PLG_CAMPAIGN, InstallReferralHelper.userCampaign)
            bundleEcommerce.putString(PLG_CAMPAIGN_ORIGIN, InstallReferralHelper.userCampaign+"_"+sellPointOrigin)


            // Parameter names in this bundle are literal strings rather than companion constants,
            // except for the engagement and attribution keys.
            Analytics.sendInappEvents(bundleEcommerce,"purchase")
        }
    }
}
