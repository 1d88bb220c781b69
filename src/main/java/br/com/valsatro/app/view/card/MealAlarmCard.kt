/*
 * Card that shows one meal alarm as a label, a formatted time and an on/off switch.
 * configWithMealType loads the stored time and enabled state for a meal code, then schedules or
 * disables the alarm through MealAlarm. Tapping the card opens a time picker that only updates the
 * shown time and fields. The picked time is applied to the alarm only when setupAlarm runs again.
 */
package br.com.valsatro.app.view.card

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.alarms.MealAlarm
import br.com.valsatro.app.util.DialogUtil
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.TNtextUtil

class MealAlarmCard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var hour: Int = 0
    var minute: Int = 0
    /**
     * Stays -1 until configWithMealType runs. If setupAlarm is called before that, it passes -1 to
     * MealAlarm.
     */
    var mealCode: Int = -1
    lateinit var txtLabel: TextView
    lateinit var txtTime: TextView
    lateinit var switchAlarm: SwitchCompat

    init {
        inflate(context, R.layout.card_login_chat_switch, this)

        txtLabel = findViewById(R.id.txtLabel)
        txtTime = findViewById(R.id.txtTime)
        switchAlarm = findViewById(R.id.switchAlarm)

        // The picker starts at the current hour and minute. Its result goes only through setTime,
        // so the scheduled alarm does not change here.
        setOnClickListener {
            DialogUtil.timePicker(getContext(), hour, minute) { hour, minute ->
                Log.d("TN-Alarm", "onTimeSelected $hour-$minute")
                setTime(hour, minute)
            }
        }
    }

    fun configWithMealType(meal: MealAlarm.Meal) {
        mealCode = meal.mealCode
        val context = ValsaTroApplication.context
        // The label resource is looked up by name, so code 2 maps to "Meal_2". If no such string
        // exists, the id is 0 and getString throws.
        val resId = context.resources.getIdentifier("Meal_" + mealCode, "string", context.packageName)
        txtLabel.text = TNtextUtil.setTNText(context.getString(resId))
        // Set the time and the switch first so setupAlarm schedules with the loaded values.
        setTime(MealAlarm.getAlarmHour(mealCode), MealAlarm.getAlarmMinute(mealCode))
        switchAlarm.isChecked = MealAlarm.getAlarmEnabled(mealCode)
        setupAlarm()
    }

    fun getFormattedText() : String {
        // Gives the label text, a space, then the same formatted time shown in txtTime.
        return String.format("%s %s", txtLabel.text, TNUtil.formatTime(hour, minute))
    }

    /**
     * Updates the display and the fields but never reschedules the alarm.
     */
    fun setTime(hour: Int, minute: Int) {
        txtTime.text = TNtextUtil.setTNText(TNUtil.formatTime(hour, minute))
        this.hour = hour
        this.minute = minute
    }

    /**
     * The switch state decides the outcome. When on, the alarm is set with the card's current hour
     * and minute; when off, it is only marked disabled for this meal code.
     */
    fun setupAlarm() {
        if (switchAlarm.isChecked) {
            MealAlarm.setAlarm(mealCode, true, hour, minute)
        } else {
            MealAlarm.setAlarmEnabled(mealCode, false)
        }
    }
}
