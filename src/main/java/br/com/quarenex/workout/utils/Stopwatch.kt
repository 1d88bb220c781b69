/*
 * Measures elapsed wall-clock time in milliseconds with pause and resume, reporting it in several
 * units or as hh:mm:ss. startTime is the reference point, elapsedTime caches the last measurement,
 * and currentTime holds the amount elapsed at a pause. The getters refresh the cache only while
 * running, so a paused stopwatch keeps reporting its value at pause time. stop resets all three to
 * zero.
 */
package br.com.quarenex.workout.utils

import java.util.concurrent.TimeUnit

class Stopwatch {
    private var elapsedTime: Long = 0L
    private var startTime: Long = 0L
    private var currentTime: Long = 0L
    private var running: Boolean = false

    private fun update() {
        elapsedTime = System.currentTimeMillis() - startTime
    }

    fun pause() {
        if (running) {
            update()
            running = false
            // Saves the elapsed amount at the pause so resume can rebuild startTime from it.
            currentTime = System.currentTimeMillis() - startTime
        }
    }

    /**
     * For example, if it is paused at 5000 ms elapsed and resumed later, startTime becomes now
     * minus 5000, so counting continues from 5 s.
     */
    fun resume() {
        if (!running) {
            update()
            running = true
            // Shift the start so the paused interval is not counted
            startTime = System.currentTimeMillis() - currentTime
        }
    }

    fun start() {
        update()
        startTime = System.currentTimeMillis()
        running = true
    }

    fun stop() {
        running = false
        currentTime = 0L
        startTime = currentTime
        elapsedTime = currentTime
    }

    fun getTotalElapsedTimeInMilliSeconds(): Long {
        if (running) {
            update()
        }
        return elapsedTime
    }

    fun getTotalElapsedTimeInSeconds(): Long {
        if (running) {
            update()
        }
        return elapsedTime / 1000
    }

    fun getTotalElapsedTimeInMinutes(): Long {
        if (running) {
            update()
        }
        // Integer division truncates, so 119,999 ms reports 1 minute.
        return elapsedTime / (60 * 1000)
    }

    override fun toString(): String {
        if (getTotalElapsedTimeInMilliSeconds() < 0) {
            return "00:00:00"
        }
        val milliSeconds = getTotalElapsedTimeInMilliSeconds()
        // Example: 3,723,500 ms gives 1 hour and leaves 123,500 ms. That gives 2 minutes and
        // leaves 3,500 ms, which is 3 seconds. The result is 01:02:03, and leftover milliseconds
        // are dropped.
        val hour = milliSeconds.let { TimeUnit.HOURS.convert(it, TimeUnit.MILLISECONDS) }
        val minuteSeconds = milliSeconds - TimeUnit.HOURS.toMillis(hour)
        val minute = minuteSeconds.let { TimeUnit.MINUTES.convert(it, TimeUnit.MILLISECONDS) }
        val second = (minuteSeconds - TimeUnit.MINUTES.toMillis(minute)).let {
            TimeUnit.SECONDS.convert(it, TimeUnit.MILLISECONDS)
        }
        val hourFormatted = "%02d".format(hour)
        val minuteFormatted = "%02d".format(minute)
        val secondFormatted = "%02d".format(second)
        return "$hourFormatted:$minuteFormatted:$secondFormatted"
    }
}
