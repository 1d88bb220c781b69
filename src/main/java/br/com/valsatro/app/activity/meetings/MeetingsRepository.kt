package br.com.valsatro.app.activity.meetings

import br.com.valsatro.app.model.Meeting

/**
 * The meetings whose reminder the user turned on, each with the time its alarm fires.
 */
interface MeetingsRepository {

    fun isMeetingChecked(meeting: Meeting): Boolean

    fun isMeetingChecked(meetingId: Long): Boolean

    fun saveAlarmForMeeting(meeting: Meeting)

    /** Forgets the reminder of the meeting and its alarm time. */
    fun deleteAlarmForMeeting(meeting: Meeting)

    /** Stores the alarm time of the meeting: ten minutes before it begins. */
    fun setAlarmTime(meeting: Meeting)

    /** The stored alarm time, or ten minutes before the meeting when none is stored. */
    fun getAlarmMillis(meeting: Meeting): Long

    fun clearMeetingsRepository()
}
