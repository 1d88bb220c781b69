/*
 * Persists engagement and funnel state in one private SharedPreferences file and derives the
 * counters that InappEvents attaches to analytics events. Timestamps are stored as formatted
 * strings, and getPastTime turns them back into elapsed milliseconds, from which the day, hour and
 * session-gap values are computed. The string "null" marks an unset timestamp. Session counting
 * depends on call order: incrementSessionNumber compares against the time stored by
 * setLastSession, so the count only grows after setLastSession has run at least once. The other
 * members are flags and a stored purchase origin, each written with its own synchronous commit.
 */
package br.com.valsatro.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import br.com.quarenex.auth.Auth
import br.com.valsatro.app.ValsaTroApplication
import timber.log.Timber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

@SuppressLint("SimpleDateFormat")
class InappEventsHelper {
    companion object Static {
        private const val NULL = "null"
        private const val FIRST_SESSION = "first_session"
        private const val LAST_SESSION = "last_session"
        private const val SESSION_TIMER = 300
        private const val SESSION_COUNT = "session_count"
        private const val VIEWED_OFFER = "viewed_offer"
        private const val DEFAULT_SESSION_COUNT = 1
        private const val DEFAULT_OFFERS_VIEWED = 0
        private const val PURCHASE_ORIGIN = "shared_campaign"
        private const val INAPP_PREF = "inapp_preferences"
        private const val DATE_FORMAT = "MM/dd/yyyy HH:mm:ss"
        private const val ALREADY_SEE_DIARY = "already see diary"
        private const val WANT_TO_ONBOARDING = "want_to_pass_subscribe_onboarding"
        private const val ALREADY_ON_SUBSCRIBE = "already_on_subscribe"
        private const val TEMPORARY_PREMIUM = "temporary_premium"

        /**
         * One formatter both writes and parses stored timestamps, so every stored time must stay
         * in DATE_FORMAT.
         */
        private val dateFormat = SimpleDateFormat(DATE_FORMAT)

        /**
         * Looked up from the application context on every access, so ValsaTroApplication.context
         * must be set before any member here is used.
         */
        private val prefsInApp: SharedPreferences
            get() = ValsaTroApplication.context
                    .getSharedPreferences(INAPP_PREF, Context.MODE_PRIVATE)

        /**
         * Only the first call after install or after clearShared stores a time; later calls leave
         * it unchanged.
         */
        private fun setFirstSession() {
            if (firstSession == NULL) {
                editPreferences.putString(FIRST_SESSION, actualDate).commit()
            }
        }

        /**
         * Returns the milliseconds elapsed from the stored time to now. An unparsable value,
         * including the "null" marker, yields 0, so callers see no time as having passed.
         */
        private fun getPastTime(time: String?): Long {
            var now: Long = 0
            var past: Long = 0
            try {
                val pastDate = dateFormat.parse(time)
                now = Date().time
                past = pastDate.time
            } catch (e: ParseException) {
                e.printStackTrace()
                return 0
            }

            return now - past
        }

        /**
         * Each access creates a new editor, so every write below is a separate commit. Two
         * accesses chained in a row would not batch their writes.
         */
        private val editPreferences: SharedPreferences.Editor
            get() = prefsInApp.edit()

        /**
         * TimeUnit conversion truncates, so 47 hours gives 1 day. With no first session stored,
         * the result is 0.
         */
        private fun daysSinceFirstSession(): Long {

            val diff = getPastTime(firstSession)

            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        }


        private val firstSession: String?
            get() = prefsInApp.getString(FIRST_SESSION, NULL)

        private val lastSession: String?
            get() = prefsInApp.getString(LAST_SESSION, NULL)

        private fun minutesSinceLastSession(): Long {
            val diff = getPastTime(lastSession)
            return TimeUnit.SECONDS.convert(diff, TimeUnit.MILLISECONDS)
        }

        private val actualDate: String
            @SuppressLint("SimpleDateFormat")
            get() {
                return dateFormat.format(Calendar.getInstance().time)
            }

        private val offersViewed: Int
            get() = prefsInApp.getInt(VIEWED_OFFER, DEFAULT_OFFERS_VIEWED)

        val actualDateDay: String
            @SuppressLint("SimpleDateFormat")
            get() {
                return SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().time)
            }

        /**
         * Returns false when no last session has been stored, so the count cannot grow before
         * setLastSession is first called.
         */
        private fun verifyLastSessionTimer(): Boolean {
            return lastSession != NULL && minutesSinceLastSession() > SESSION_TIMER
        }

        fun daysSinceFirstSessionText(): String {
            val days = daysSinceFirstSession()
            return days.toString()
        }

        /**
         * SESSION_COUNT defaults to 1, so the first counted gap stores 2.
         */
        fun incrementSessionNumber() {
            setFirstSession()
            if (verifyLastSessionTimer()) {
                editPreferences.putInt(SESSION_COUNT, sessionNumber + 1).commit()
            }
        }

        val sessionNumber: Int
            get() = prefsInApp.getInt(SESSION_COUNT, DEFAULT_SESSION_COUNT)

        val sessionNumberText: String
            get() = sessionNumber.toString()

        val offersViewedText: String
            get() = offersViewed.toString()


        fun incrementOffersViewed() {
            editPreferences.putInt(VIEWED_OFFER, offersViewed + 1).commit()
        }

        fun setLastSession() {
            editPreferences.putString(LAST_SESSION, actualDate).commit()
        }

        val purchaseEventOrigin: String
            get() = prefsInApp.getString(PURCHASE_ORIGIN, InappEvents.PURCHASE_ORIGIN_OTHERS) ?: InappEvents.PURCHASE_ORIGIN_OTHERS

        fun addPurchaseEventOrigin(origin: String) {
            editPreferences.putString(PURCHASE_ORIGIN, origin).commit()
        }

        val isUserLogged: Boolean
            get() = prefsInApp.getBoolean(ALREADY_SEE_DIARY,false)

        val isUserOnSubscribe: Boolean
            get() = prefsInApp.getBoolean(ALREADY_ON_SUBSCRIBE,false)

        fun setUserAlreadyLogged(){
            editPreferences.putBoolean(ALREADY_SEE_DIARY,true).commit()
        }

        fun setUserOnSplash(){
            editPreferences.putBoolean(ALREADY_SEE_DIARY,false).commit()
        }

        fun userAlreadyOnSubscribeView(){
            editPreferences.putBoolean(ALREADY_ON_SUBSCRIBE,true).commit()
        }

        fun userIsNotOnSubscribeView(){
            editPreferences.putBoolean(ALREADY_ON_SUBSCRIBE,false).commit()
        }

        fun needToPassOnboarding(){
            editPreferences.putString(WANT_TO_ONBOARDING,"true").commit()
        }

        fun setOnboardingPassed(){
            editPreferences.putString(WANT_TO_ONBOARDING,"false").commit()
        }

        fun addPurchaseEventOnboarding(){
            editPreferences.putString(PURCHASE_ORIGIN,InappEvents.PURCHASE_ORIGIN_ONBOARDING).commit()
        }
        /**
         * Returns the flag as text, and "false" when it was never set.
         */
        fun wantPassOnboarding() : String{
            return prefsInApp.getString(WANT_TO_ONBOARDING,"false")!!
        }

        /**
         * Marks the user as a subscriber in Auth and in TNSubscriptionUtil, then stores the start
         * time that userTemporaryPremium measures.
         */
        fun setTemporaryUser(){
            Timber.tag("substag").d("purch true")
            Auth.setSubscriber(true)
            TNSubscriptionUtil.userTemporarySubscriber = true
            editPreferences.putString(TEMPORARY_PREMIUM, actualDate).commit()
        }

        /**
         * True while less than one full hour has passed. For example, 59 minutes converts to 0
         * hours and returns true, while 61 minutes converts to 1 and returns false. A stored value
         * that fails to parse gives a difference of 0, which also returns true.
         */
        fun userTemporaryPremium() : Boolean {
            val premiumFreeTime = prefsInApp.getString(TEMPORARY_PREMIUM, NULL)!!
            if (premiumFreeTime == NULL) return false

            val difference = getPastTime(premiumFreeTime)
            return TimeUnit.HOURS.convert(difference,TimeUnit.MILLISECONDS) < 1
        }

        /**
         * Removes every key in this file, so the session count, offers count, purchase origin and
         * flags return to their defaults. The next incrementSessionNumber then records a new first
         * session.
         */
        @SuppressLint("ApplySharedPref")
        fun clearShared() {
            ValsaTroApplication
                .context
                .getSharedPreferences(INAPP_PREF, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit()
        }

    }
}
