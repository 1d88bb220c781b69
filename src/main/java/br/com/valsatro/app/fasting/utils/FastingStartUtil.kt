/*
 * Switches the meal, menu and fasting alarms between a fasting and a non-fasting setup, and keeps
 * the current mode in the "appInfo" preferences under FASTING, which reads NO_VALUE until first
 * set. Entering a fast snapshots the enabled flags of meal alarms 0 to 7 under temp_-prefixed keys
 * before disabling them. Leaving a fast schedules the next menu alarm and restores those flags
 * from the snapshot.
 */
package br.com.valsatro.app.fasting.utils

import android.content.Context
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.alarms.FastingAlarm
import br.com.valsatro.app.alarms.MealAlarm
import br.com.valsatro.app.alarms.MenuAlarm

class FastingStartUtil {
    companion object{

        private const val FASTING = "FASTING"
        private const val DEFAULT = "NO_VALUE"
        private const val IN_FASTING = "IN_FASTING"
        private const val NO_FASTING = "NO_FASTING"
        private const val prefix = "temp_"

        private fun copyAlarms() {
            val sharedPref = ValsaTroApplication.context.getSharedPreferences("appInfo",
                Context.MODE_PRIVATE)
            with (sharedPref.edit()) {
                for(i in 0..7) {
                    // Each commit writes all of the editor's accumulated puts, so all eight flags
                    // are stored by the end of the loop.
                    putBoolean(prefix + MealAlarm.ALARM_ENABLED_KEY + i, MealAlarm.getAlarmEnabled(i)).commit()
                }
            }
        }
        private fun enableAlarms() {
            val sharedPref = ValsaTroApplication.context.getSharedPreferences("appInfo",
                Context.MODE_PRIVATE)
            for(i in 0..7)
                // Alarms with no snapshot come back enabled, since the default is true.
                MealAlarm.setAlarmEnabled(i,  sharedPref.getBoolean(prefix + MealAlarm.ALARM_ENABLED_KEY + i, true))
        }

        private fun getFasting(): String? {
            val sharedPref = ValsaTroApplication.context.getSharedPreferences(
                "appInfo",
                Context.MODE_PRIVATE
            )
            return sharedPref.getString(FASTING, DEFAULT)
        }

        private fun setFasting(value: String) {
            val sharedPref = ValsaTroApplication.context.getSharedPreferences("appInfo",
                Context.MODE_PRIVATE)
            with (sharedPref.edit()) {
                putString(FASTING, value).commit()
            }
        }
        fun removeFoodAlarms() {
            // Turns the fasting alarm on and enters the fasting mode.
            FastingAlarm.setAlarmEnabled(true)
            setSuggestionAlarms(false)
        }
        fun setSuggestionAlarms(enableMenuAlarm: Boolean = true) {

            MenuAlarm.setAlarmEnabled(enableMenuAlarm)

            // The snapshot runs before the state flips below. It is taken only while the state is
            // NO_FASTING or NO_VALUE, so alarms already disabled by a fast never overwrite it.
            if (getFasting() != IN_FASTING) {
                copyAlarms()
            }
            if (enableMenuAlarm == false && getFasting() != IN_FASTING) {
                setFasting(IN_FASTING)
            } else if (enableMenuAlarm && getFasting() != NO_FASTING) {
                setFasting(NO_FASTING)
            }
            // After the flips above, enableMenuAlarm true always leaves the state NO_FASTING, so
            // this branch runs; false always leaves IN_FASTING and takes the cancel branch.
            if ((enableMenuAlarm && getFasting() == NO_FASTING) || (enableMenuAlarm && getFasting() == DEFAULT)) {
                setFasting(NO_FASTING)
                MenuAlarm.setNextAlarm()
                // When leaving a fast, copyAlarms was skipped above, so this restores the snapshot
                // taken when the fast began; otherwise it restores the flags just copied.
                enableAlarms()
            } else if (getFasting() == IN_FASTING) {
                setFasting(IN_FASTING)
                MenuAlarm.cancelNextAlarm()
                MealAlarm.disableAllAlarms()
            }
        }
    }

}
