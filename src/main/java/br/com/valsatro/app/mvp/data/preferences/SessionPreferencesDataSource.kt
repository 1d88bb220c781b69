/*
 * Stores the current fasting session (goal, chronometer start, user date and fasting id) in an
 * injected SharedPreferences. Each getter and three of the setters wrap their work in
 * Single.fromCallable, so nothing is read or written until something subscribes. Missing keys read
 * as 0, and null arguments are stored as 0, so a cleared value and one never set look the same.
 */
package br.com.valsatro.app.mvp.data.preferences

import android.content.SharedPreferences
import io.reactivex.Single
import javax.inject.Inject

class SessionPreferencesDataSource @Inject constructor(
    private val sharedPreferences: SharedPreferences
) {
    private val DATE_TIME_CHRONOMETER_FASTING = "DATE_TIME_CHRONOMETER_FASTING"
    private val GOAL_FASTING = "GOAL_FASTING"
    private val USER_FASTING_ID = "USER_FASTING_ID"
    private val DATE_TIME_FASTING = "DATE_TIME_FASTING"

    /**
     * The read happens at subscription, on whatever scheduler the caller subscribes on.
     */
    fun getGoalFasting(): Single<Float> = Single.fromCallable {
        sharedPreferences.getFloat(GOAL_FASTING, 0f)
    }


    fun getInitDateTimeChronometer(): Single<Long> = Single.fromCallable {
        sharedPreferences.getLong(
            DATE_TIME_CHRONOMETER_FASTING,
            0L
        )
    }

    fun getUserDate(): Single<Long> = Single.fromCallable {
        sharedPreferences.getLong(
            DATE_TIME_FASTING,
            0L
        )
    }

    fun getUserFastingId(): Single<Long> = Single.fromCallable {
        sharedPreferences.getLong(
            USER_FASTING_ID,
            0L
        )
    }

    /**
     * A null goal is written as 0f, which matches the read default.
     */
    fun setGoalFasting(goal: Float?): Single<Unit> = Single.fromCallable {
        sharedPreferences.edit().putFloat(
            GOAL_FASTING,
            goal ?: 0f
        )
            .apply()
    }

    /**
     * Discarding this Single without subscribing means the start time is never saved.
     */
    fun setInitDateTimeChronometer(dateTime: Long?): Single<Unit> = Single.fromCallable {
        sharedPreferences.edit().putLong(
            DATE_TIME_CHRONOMETER_FASTING,
            dateTime ?: 0
        )
            .apply()
    }

    fun setUserDate(dateTime: Long?): Single<Unit> = Single.fromCallable {
        sharedPreferences.edit().putLong(
            DATE_TIME_FASTING,
            dateTime ?: 0
        )
            .apply()
    }

    /**
     * Unlike the other setters, this writes as soon as it is called, not on subscription. The
     * Single emits the stored id.
     */
    fun setUserFastingId(dateTime: Long?): Single<Long> {
        sharedPreferences.edit().putLong(
            USER_FASTING_ID,
            dateTime ?: 0
        )
            .apply()

        return Single.just(dateTime ?: 0L)
    }
}
