/*
 * Stores meeting reminders in private SharedPreferences, with two keys per meeting id: a flag that
 * the reminder is on, and the alarm time in milliseconds. Reads fall back to false and to ten
 * minutes before the start, so a meeting without a stored time still gets one. Instances come only
 * from provideRepository, which prefers the application context.
 */
package br.com.valsatro.app.activity.meetings

import android.content.Context
import br.com.valsatro.app.model.Meeting
import java.util.concurrent.TimeUnit

/**
 * Keeps the meeting reminders in the preferences "meetings", under the meeting's id.
 */
class MeetingsRepositoryImpl private constructor(context: Context) : MeetingsRepository {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun isMeetingChecked(meeting: Meeting): Boolean = isMeetingChecked(meeting.id)

    override fun isMeetingChecked(meetingId: Long): Boolean =
        preferences.getBoolean(ENABLED_KEY + meetingId, false)

    override fun saveAlarmForMeeting(meeting: Meeting) =
        preferences.edit().putBoolean(ENABLED_KEY + meeting.id, true).apply()

    /**
     * Both keys go, so a later getAlarmMillis returns the computed time again.
     */
    override fun deleteAlarmForMeeting(meeting: Meeting) =
        preferences.edit().remove(ENABLED_KEY + meeting.id).remove(TIME_KEY + meeting.id).apply()

    override fun setAlarmTime(meeting: Meeting) =
        preferences.edit().putLong(TIME_KEY + meeting.id, reminderMillis(meeting)).apply()

    override fun getAlarmMillis(meeting: Meeting): Long =
        preferences.getLong(TIME_KEY + meeting.id, reminderMillis(meeting))

    /** Written at once: the logout that calls this restarts the process right after. */
    override fun clearMeetingsRepository() {
        preferences.edit().clear().commit()
    }

    /**
     * Ten minutes is 600,000 ms, so a meeting that begins at 1,000,000 ms gives 400,000; a meeting
     * with no beginAt counts as beginning at 0.
     */
    private fun reminderMillis(meeting: Meeting): Long =
        (meeting.beginAt?.time ?: 0L) - REMINDER_BEFORE

    companion object {
        private const val PREFERENCES = "meetings"
        private const val ENABLED_KEY = "meetingAlarmEnabled_"
        private const val TIME_KEY = "meetingAlarmTime_"
        private val REMINDER_BEFORE = TimeUnit.MINUTES.toMillis(10)

        @JvmStatic
        fun provideRepository(context: Context): MeetingsRepository =
            MeetingsRepositoryImpl(context.applicationContext ?: context)
    }
}
