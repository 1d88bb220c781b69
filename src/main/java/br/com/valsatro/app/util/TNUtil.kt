package br.com.valsatro.app.util

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.text.format.DateFormat
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity

import br.com.valsatro.app.R
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.activity.splash.SplashActivity
import br.com.valsatro.app.event.BusEvent
import br.com.valsatro.app.model.DietMeal
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.profileWeight
import br.com.valsatro.app.model.consts.Goal
import br.com.valsatro.app.mvp.extensions.stringDateToDate

import com.google.android.material.snackbar.Snackbar

import java.text.Normalizer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.joda.time.LocalDateTime

/**
 * Util class to hold formating and calculation methods.
 */
object TNUtil {

    private val PREFS_PARSE = "ParseTN"
    private val PREFS_ANSWER = "AnswerTN"
    private val PREFS_JSON = "JSONTN"
    private val SESSION_NUMBER = "session_number"

    /**
     * Listener used when an action click in dialog is clicked
     * @see .alertNullEmail
     * @see .snack
     * @see .alert
     */
    interface ActionListener {
        fun onAction()
    }

    fun setNeedRestore() {
        // Always stores false under "needRestore".
        ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("needRestore", false).commit()
    }

    @JvmStatic
    var adviseId: Long?
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("advise_id", 0.toLong())
        set(id) {
            val editor = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            // Throws on a null id. An unset value reads back as 0.
            editor.putLong("advise_id", id!!).apply()
        }

    /**
     * @return true or false to first time
     */
    /**
     * @param firsTime
     */
    @JvmStatic
    var isFirstTime: Boolean
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("first_time", true)
        set(firsTime) {
            // commit() writes synchronously, so the flag is on disk before the setter returns.
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("first_time", firsTime).commit()
        }

    /**
     * @return true or false to first time
     */
    /**
     * @param firsTime
     */
    @JvmStatic
    var isFirstTimeInApp: Boolean
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("first_time_in_app", true)
        set(firsTime) {
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("first_time_in_app", firsTime).commit()
        }

    /**
     * Return if user check about friends`.
     */
    /**
     * Set if user check about friends`.
     */
    @JvmStatic
    var isFollowFriendsSeen: Boolean
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("follow_friends_seen", false)
        set(isFollowFlag) {
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("follow_friends_seen", isFollowFlag).commit()
        }

    @JvmStatic
    var isFeedInitialScreen: Boolean
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("disabled_feed", true)
        set(visible) {
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("disabled_feed", visible).commit()
        }

    @JvmStatic
    fun getValidActivity(activity: AppCompatActivity) : AppCompatActivity {
        // The application's current activity takes precedence, and the argument is only the
        // fallback.
        return ValsaTroApplication.activity ?: activity
    }

    /**
     * Show an alert with an OK button
     *
     * @param activity activity to add a Dialog of AlertView
     * @param message  the message to show in AlertView
     */
    @JvmOverloads
    @JvmStatic
    fun alert(activity: Activity, message: String, callback: ActionListener? = null) {
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.setMessage(message)
            .setPositiveButton(activity.getString(R.string.ok)) { dialog, _ ->
                callback?.onAction()
                dialog.dismiss()
            }

        // Showing a dialog on a finishing activity fails with WindowManager.BadTokenException, so
        // the dialog is only shown while the activity is alive.
        if (!activity.isFinishing) {
            val alert = dialog.create()
            alert.show()
        }
    }

    /**
     * Show an alert when there is no email in the user
     *
     * @param activity activity to add a Dialog of AlertView
     * @param message  the message to show in AlertView
     */
    fun alertNullEmail(activity: Activity?, message: String, callback: TNUtil.ActionListener?) {
        // A null or finishing activity shows nothing and the callback never runs.
        if (activity == null || activity.isFinishing) {
            return
        }
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.setMessage(message)
            .setTitle(R.string.permission_email_title)
            .setPositiveButton(activity.getString(R.string.menu_label_help_new)) { dialog, _ ->
                callback?.onAction()
                dialog.dismiss()
            }
            .setNegativeButton(activity.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

        if (!activity.isFinishing) {
            val alert = dialog.create()
            alert.show()
        }
    }

    /**
     * Show an alert when user denied permission to use Camera
     *
     * @param activity activity to add a Dialog of AlertView
     * @param message  the message to show in AlertView
     */
    fun alertToConfig(activity: Activity, message: String, callback: TNUtil.ActionListener?) {
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.setMessage(message)
            .setTitle(R.string.permission_camera_title)
            .setPositiveButton(activity.getString(R.string.config)) { dialog, _ ->
                callback?.onAction()
                dialog.dismiss()
            }
            .setNegativeButton(activity.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

        if (!activity.isFinishing) {
            val alert = dialog.create()
            alert.show()
        }
    }

    /**
     * Show an alert when there is no email in the user
     *
     * @param activity activity to add a Dialog of AlertView
     * @param message  the message to show in AlertView
     */
    fun alertNullEmail(activity: FragmentActivity?, message: String, callback: TNUtil.ActionListener?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.setMessage(message)
            .setTitle(R.string.permission_email_title)
            .setPositiveButton(activity.getString(R.string.menu_label_help_new)) { dialog, _ ->
                callback?.onAction()
                dialog.dismiss()
            }
            .setNegativeButton(activity.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }

        if (!activity.isFinishing) {
            val alert = dialog.create()
            alert.show()
        }
    }

    /**
     * Show an alert when there is no email in the user, with a single button that only closes it
     *
     * @param activity activity to add a Dialog of AlertView
     * @param message  the message to show in AlertView
     */
    fun alertNullEmail(activity: Activity?, message: String) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val dialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        dialog.setMessage(message)
            .setTitle(R.string.permission_email_title)
            .setPositiveButton(activity.getString(R.string.menu_label_help_new)) { dialog, _ -> dialog.dismiss() }

        if (!activity.isFinishing) {
            val alert = dialog.create()
            alert.show()
        }
    }

    /**
     * Cancel all notifications
     *
     * @param context
     */
    fun cancelAllNotification(context: Context) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancelAll()
    }

    /**
     * Format date to pt_BR display
     *
     * @param date
     * @return string with date formated
     */
    fun dateFormat(date: Date?): String {

        if (date == null) {
            return ""
        }
        return SimpleDateFormat(ValsaTroApplication.context.getString(R.string.date_mask), Locale.getDefault()).format(date)
    }

    /**
     * Parse a date string received as param
     *
     * @param date
     * @return the parsed date, or the current date when it can't be parsed
     */
    fun dateFormatFromParam(date: String?): Date {
        val parsed = date?.stringDateToDate()
        // Text that cannot be parsed, and null, both fall back to the current date and time.
        return if (parsed != null) parsed else Date()
    }

    /**
     * Format a date in the user's locale
     *
     * @param date
     * @return the formatted date
     */
    @JvmStatic
    fun dateFormatLocaleUser(date: Date): String {

        return DateFormat.getDateFormat(ValsaTroApplication.context).format(date)
    }

    /**
     * Format date to pt_BR param in webServices
     *
     * @param date
     * @return string with date formated
     */
    @JvmStatic
    fun dateFormatToParam(date: Date?): String {

        if (date == null) {
            return ""
        }
        return SimpleDateFormat(ValsaTroApplication.context.getString(R.string.date_mask_param), Locale.US).format(date)
    }

    /**
     * Format a date to dateFormat in Parse
     * @param dateStr
     * @return the date to dDate format
     */
    fun dateFromService(dateStr: String): Date {

        val date = dateStr.stringDateToDate()
        return if (date != null) date else Date()
    }

    /**
     * Format a date to dateFormat in Parse
     * @param dateStr
     * @return the date to dDate format
     */
    fun dateFromServiceToFasting(dateStr: String): Date {

        val date = dateStr.stringDateToDate()
        return if (date != null) date else Date()
    }

    /**
     * Format a date to dateFormat in Parse
     * @param dateStr
     * @return the date to dDate format
     */
    fun dateFromServiceFeedHash(dateStr: String): Date {

        val date = dateStr.stringDateToDate()
        return if (date != null) date else Date()
    }

    fun dateToRequestParam(date: Date?): String {

        if (date == null) {
            return ""
        }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
    }

    fun dateIsToday(date: Date): Boolean {
        val today = Calendar.getInstance()
        val calendarParam = Calendar.getInstance()
        calendarParam.time = date
        // Compares against the current day in the device's default time zone.
        return today.get(Calendar.YEAR) == calendarParam.get(Calendar.YEAR) && today.get(Calendar.MONTH) == calendarParam.get(Calendar.MONTH) && today.get(Calendar.DATE) == calendarParam.get(Calendar.DATE)
    }

    /**
     * Format a date to user language
     *
     * @param date Date that should be formatted
     * @return the date in format of user
     */
    fun dateTimeFormatLocalUser(date: Date): String {
        val dateFormat = DateFormat.getDateFormat(ValsaTroApplication.context)
        val timeFormat = DateFormat.getTimeFormat(ValsaTroApplication.context)
        return dateFormat.format(date) + " " + ValsaTroApplication.context.getString(R.string.datetime_glue) + " " + timeFormat.format(date)
    }


    /**
     * Format a date to read to user
     *
     * @param date
     * @return string with a date and a hour
     */
    fun datetimeFormat(date: Date): String {
        val dateStringFormatter = ValsaTroApplication.context
            .getString(R.string.date_mask)
        val dateFormatter = SimpleDateFormat(dateStringFormatter, Locale.getDefault())

        val timeStringFormatter = ValsaTroApplication.context
            .getString(R.string.time_mask)
        val timeFormatter = SimpleDateFormat(timeStringFormatter, Locale.getDefault())

        return (dateFormatter.format(date) + " " + ValsaTroApplication.context.getString(R.string.datetime_glue) + " " + timeFormatter.format(date))
    }

    /**
     * Show an alert to dialog Gps
     */
    fun displayPromptForEnablingGPS(
            activity: Activity) {

        val builder = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)

        // This string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS.
        val action = "android.settings.LOCATION_SOURCE_SETTINGS"
        val message = activity.getString(R.string.get_gps_permission)

        builder.setMessage(message)
            .setPositiveButton(activity.getString(R.string.yes)
            ) { dialog, which -> activity.startActivity(Intent(action)); dialog.dismiss() }
            .setNegativeButton(activity.getString(R.string.no)
            ){dialog, which ->  SharedPreferencesManager.getPreferences(activity).setTurnGPS(false); dialog.cancel(); }

        if (!activity.isFinishing) {
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Converts a drawable to a Bitmap
     *
     * @param drawable to convert
     * @return getted Bitmap
     */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A BitmapDrawable returns its own bitmap object, not a new one.
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        val bitmap: Bitmap
        // Drawables with no intrinsic size, such as solid colours, report -1. Creating a bitmap
        // with a non-positive size throws, so 1x1 is used instead.
        if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        // Drawables paint within their bounds, so the bounds must cover the whole canvas before
        // draw.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Checks whether the answer id was saved in the answer preferences
     *
     * @param id the answerId
     * @return true or false
     */
    fun existsAnswerId(id: Int): Boolean {
        // Ids are stored as strings, so the int is converted before the lookup.
        val list = setAnswerPreferences
        return list!!.contains(id.toString())
    }

    fun formatDateToLog(date: String): String {
        // Expects an ISO-like text containing 'T' and 'Z'. The result runs from after 'T' to three
        // characters before 'Z', so "T10:15:30Z" gives "10:15".
        return date.substring(date.indexOf("T")+1,
                date.indexOf("Z") - 3)
    }

    fun formatDuration(floatMinutesValue: Float): String {
        val minutes = floatMinutesValue.toInt()
        // The fractional minutes are truncated to whole seconds: 1.5 gives "1'30\"" and 2.0 gives
        // "2'".
        val seconds = ((floatMinutesValue - minutes) * 60).toInt()
        var result = minutes.toString() + "'"
        if (seconds > 0) {
            result += seconds.toString() + "\""
        }

        return result
    }

    /**
     * @param floatValue Float to be formated
     * @return Float fornated
     */
    fun formatFloat(floatValue: Float): String {
        return String.format("%.2f", floatValue)
    }

    /**
     * Format an float value to there fraction
     *
     * @param amount
     * @return string with format like "1 ¼"
     */
    @JvmStatic
    fun formatFraction(amount: Float): String {
        // 2.3 gives "2 ¼". 0.6 gives " ½", because the integer part is omitted below 1. 3.1 gives
        // "3" followed by a blank fraction.
        val fracIndex = indexFractionsWithFloat(amount)

        var result = ""
        if (amount.toInt() >= 1) {
            result += amount.toInt().toString()
        }

        result += " " + fractions[fracIndex]

        return result
    }

    /**
     * @param goal goal to be formated
     * @return to string of Goal in user language
     */
    @JvmStatic
    fun formatGoal(goal: Goal): String {
        val appContext = ValsaTroApplication.context
        val goalVal = goal.ordinal
        // The resource name is built from the enum ordinal, so reordering Goal changes which
        // string is shown. Imperial users get the "_imperial" variant, e.g.
        // "profile_questions_goal_1_imperial".
        var goalStr = "profile_questions_goal_$goalVal"
        if (isImperialSystem) {
            goalStr += "_imperial"
        }
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws
        // Resources.NotFoundException.
        val id = appContext.resources.getIdentifier(goalStr, "string", appContext.getPackageName())
        return appContext.getString(id)
    }

    /**
     * @param centimeters Centimies to be formated
     * @return height string in user system
     */
    @JvmStatic
    fun formatHeight(centimeters: Int): String {
        return if (isImperialSystem) {
            ("${ValsaTroFormules.cmToFeet(centimeters)} ft ${ValsaTroFormules.cmToInches(centimeters)} in")
        } else centimeters.toString() + " cm"

    }

    /**
     * @param hour int used to format
     * @param minutes int used to format
     * @return string with time formated
     */
    fun formatTime(hour: Int, minutes: Int): String {
        // Values below 10 get a leading zero: (9, 5) gives "09:05".
        return (if (hour < 10) "0" else "") + hour + ":" + (if (minutes < 10) "0" else "") + minutes
    }

    /**
     * @param weight Weight int Kilo to be formated
     *     * @return Weight string in user system
     */
    @JvmStatic
    fun formatWeight(weight: String): String {
        // In imperial mode the pound value comes from the stored profile weight, and the weight
        // argument is not used.
        return if (isImperialSystem) {
            "${ValsaTroFormules.kgToLb(Profile.getProfile().getWeight())} lb"
        } else weight + " kg"

    }


    /**
     * @return weight string in user system
     */
    fun getAtualWeightFormated(): String {
        val weightValue = profileWeight.toString()
        return if (isImperialSystem) {
            "${ValsaTroFormules.kgToLb(profileWeight)} lb"
        } else weightValue + " kg"
    }


    /**
     * @param date birth date
     * @return age in years, or -1 when date is null
     */
    fun getAgeFromDate(date: Date?): Int {
        if (date == null) {
            return -1
        }

        val birthDate = Calendar.getInstance()
        birthDate.time = date

        val nowDate = Calendar.getInstance()

        // The year difference is reduced by one when this year's birthday, compared by month and
        // then day, has not been reached yet.
        var age = nowDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR)

        if (nowDate.get(Calendar.MONTH) < birthDate.get(Calendar.MONTH)) {
            age--
        } else if (nowDate.get(Calendar.MONTH) == birthDate.get(Calendar.MONTH)) {
            if (nowDate.get(Calendar.DATE) < birthDate.get(Calendar.DATE)) {
                age--
            }
        }

        return age
    }

    /**
     * Unit used for diet amounts: grams for the low carb diet, kcal otherwise.
     */
    fun getDietAmountUnit(context: Context): String {
        var unit: String
        val profile = Profile.getProfile()

        if (profile.getDietType() == TNUtil.LOWCARB_DIET.toInt()) {
            unit = context.getResources().getString(R.string.g)
        } else {
            unit = context.getResources().getString(R.string.kcal)
        }
        return unit
    }

    /**
     * @return answered preferences to save data of question
     */
    val valuesPreferences: SharedPreferences.Editor
        get() = prefsAnswer.edit()


    val editPreferences: SharedPreferences.Editor
        get() = prefsAnswer.edit()

    @JvmStatic
    fun getResourceDescriptionIMC(imc: Double): Int {
        // Each boundary belongs to the higher band, so 25.0 gives imc_pounds. NaN fails every
        // comparison and falls through to imc_morbidObesity.
        if (imc < 19) {
            return R.string.imc_underweight
        } else if (imc >= 19 && imc < 25) {
            return R.string.imc_healthy
        } else if (imc >= 25 && imc < 30) {
            return R.string.imc_pounds
        } else if (imc >= 30 && imc < 35) {
            return R.string.imc_obesity
        } else if (imc >= 35 && imc < 40) {
            return R.string.imc_severeObesity
        } else {
            return R.string.imc_morbidObesity
        }
    }

    /**
     * @return true if the imperial system is used, false for the metric system
     */
    @JvmStatic
    var isImperialSystem: Boolean
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("imperial_system", false)
        set(imperialFlag) {
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("imperial_system", imperialFlag).commit()
        }

    /**
     * @return atual hour in String
     */
    val horaAtualString: String
        get() {
            val sdf = SimpleDateFormat("HH:mm:ss")
            val data = Date()
            val cal = Calendar.getInstance()
            cal.time = data
            return sdf.format(cal.time)
        }

    /**
     * Get a hour from a date
     *
     * @param date
     * @return the hour contained into de param date
     */
    fun getHour(date: Date?): String {

        if (date == null) {
            return ""
        }
        return SimpleDateFormat(ValsaTroApplication.context.getString(R.string.short_time_mask), Locale.getDefault()).format(date)
    }

    /**
     * Converts a time in HH:mm to minutes
     */
    @JvmStatic
    fun getMinutes(hhmm: String): Int {
        // "07:30" gives 7 * 60 + 30 = 450. Both parts must parse as integers.
        var array = hhmm.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val hour = Integer.parseInt(array[0])
        val min = Integer.parseInt(array[1])
        return hour * 60 + min
    }

    /**
     * @return answer ids saved in the answer preferences
     */
    @JvmStatic
    val setAnswerPreferences: MutableSet<String>?
        get() {
            val prefs = prefsAnswer
            return prefs.getStringSet("answer_set", HashSet())
        }

    val prefsAnswer: SharedPreferences
        get() {
            return ValsaTroApplication.context.getSharedPreferences(PREFS_ANSWER,
                    Context.MODE_PRIVATE)
        }

    fun getQueryMap(query: String): Map<String, String> {
        // An empty query splits to nothing and gives an empty map. A repeated name keeps its last
        // value.
        var params: Array<String> = query.split(("&").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var map: MutableMap<String, String> = HashMap()
        for (param in params) {
            // Each pair must have a non-empty value after "=", otherwise index 1 is out of range.
            // In "a=b=c", only "b" is kept as the value.
            var name = param.split(("=").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().get(0)
            var value: String = param.split(("=").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().get(1)
            map.put(name, value)
        }
        return map
    }

    /**
     * @param amount
     * @return string with amount formated only with integer
     */
    fun getTxtAmountInteger(amount: Float): String {
        var result = ""
        if (amount.toInt() >= 1) {
            result += amount.toInt().toString()
        }

        return result
    }

    /**
     * Index 0 is Sunday, so Calendar.DAY_OF_WEEK - 1 indexes this array.
     */
    fun getWeekdays(context: Context): Array<String?> {
        var weekdays = arrayOfNulls<String>(7)
        weekdays[0] = context.resources.getString(R.string.sunday)
        weekdays[1] = context.resources.getString(R.string.monday)
        weekdays[2] = context.resources.getString(R.string.tuesday)
        weekdays[3] = context.resources.getString(R.string.wednesday)
        weekdays[4] = context.resources.getString(R.string.thursday)
        weekdays[5] = context.resources.getString(R.string.friday)
        weekdays[6] = context.resources.getString(R.string.saturday)

        return weekdays
    }

    /**
     * @param age
     * @return
     */
    fun getYearFromAge(age: Int): Int {
        // Gives the birth year only when this year's birthday has passed.
        return Calendar.getInstance().get(Calendar.YEAR) - age
    }

    fun indexFractionsWithFloat(number: Float): Int {

        // Only the fractional part is used, rounded down to a quarter: 1.74 gives 0.74 and index
        // 2. The result indexes into fractions.
        val real = number - Math.floor(number.toDouble())

        if (real < 0.25) {
            return 0
        } else if (real < 0.5) {
            return 1
        } else if (real < 0.75) {
            return 2
        } else {
            return 3
        }
    }

    fun is2016(): Boolean {
        var calendar: Calendar = Calendar.getInstance()
        return calendar.get(Calendar.YEAR) == 2016
    }

    /**
     * Compare if dates is same year, month and day
     * @param date1
     * @param date2
     * @return
     */
    @JvmStatic
    fun isSameDate(date1: Date, date2: Date): Boolean {
        val cal1: Calendar = Calendar.getInstance()
        val cal2: Calendar = Calendar.getInstance()
        cal1.time = date1
        cal2.time = date2
        // YEAR together with DAY_OF_YEAR already identifies the day, and both use the device's
        // default time zone.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
    }

    /**
     *  Verify if value provided is a valid CPF (Brazil) document number.
     */
    fun isValidCPF(target: CharSequence?): Boolean {
        if (target == null) return false
        if(target.toString().replace("[^0-9]*".toRegex(), "").length != 11) {
            return false
        }

        var cpf = IntArray(11)
        var ehIgual = true
        var calc1 = 0
        var calc2 = 0

        // Each digit comes from the input with every non-digit stripped, so "529.982.247-25" style
        // punctuation is ignored. The length check above guarantees that exactly 11 digits remain.
        for (i in 0 until cpf.count()) {
            cpf[i] = Character.getNumericValue(
                    target.toString().replace("[^0-9]*".toRegex(), "")[i])

            if (cpf[i] != cpf[0]) {
                ehIgual = false
            }
        }

        // A run of one repeated digit satisfies both check digits, so it is rejected before any
        // sum is computed.
        if (ehIgual) {
            return false

        }else {

            // First check digit: the first nine digits are weighted 10 down to 2. For example, a
            // sum of 295 gives 295 % 11 = 9, so the expected tenth digit is 11 - 9 = 2.
            for (i in 0 until 9) {
                calc1 += cpf[i] * (10 - i)
            }

            var mod1 = calc1 % 11
            val ver1: Int

            // A remainder of 0 or 1 would give 11 or 10, which are not single digits, so the check
            // digit is 0.
            if (mod1 < 2) ver1 = 0 else ver1 = 11 - mod1

            if (ver1 != cpf[9]){
                return false
            }

            // Second check digit: digits 0..8 are weighted 11 down to 3 and the first check digit
            // 2. Digit 0 is skipped because 11 * d is always 0 modulo 11.
            for (i in 1 until 9) {
                calc2 += cpf[i] * (11 - i)
            }

            // The first check digit takes weight 2. Using ver1 here is equivalent to using cpf[9],
            // because cpf[9] already matched it above.
            calc2 += ver1 * 2

            var mod2 = calc2 % 11

            val ver2: Int

            if (mod2 < 2) ver2 = 0 else ver2 = 11 - mod2

            if (ver2 == cpf[10]) {
                return true
            }
        }

        return false

    }
    /**
     *  Verify if value provided is a valid document (CPF).
     */
    @JvmStatic
    fun isValidDocument(target: CharSequence): Boolean {

        return isValidCPF(target)
    }

    /**
     * Verify if value provided is a Email value. This email have to have valid char in begin, in middle, after @, and
     * a valid char in the end.
     *
     * @param email
     * The value of email to be verified
     * @return true if value provided is a email value.
     */
    @JvmStatic
    fun isValidEmail(email: CharSequence?): Boolean {
        if (email == null) return false

        return Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+").matcher(email).matches()
    }

    /**
     * Verify if value provided is a mobile phone value. To be valid, it must have 11 digits (including area code).
     *
     * @param phone
     * The value of phone to be verified
     * @return true if phone provided is a mobile phone value.
     */
    @JvmStatic
    fun isValidMobile(phone: CharSequence?): Boolean {
        if (phone == null) return false
        // Only digits are counted, so spaces, brackets and dashes do not affect the 11-digit rule.
        if(phone.toString().replace("[^0-9]*".toRegex(), "").length == 11) {
            return true
        }
        return false
    }

    /**
     * Verify if value provided is NOT empty.
     *
     * @param name
     * The value to be verified
     * @return true if value provided is not empty, false if it is empty.
     */
    @JvmStatic
    fun isValidNonEmpty(name: CharSequence?): Boolean {
        if (name == null) return false
        return name.toString().length != 0
    }

    /**
     * Verify if value provided is a Password value. This password value is valid when have at least six and maximum
     * ten characters, with at least one letter and one digit.
     *
     * @param password
     * The value of password to be verified.
     * @return true if value provided is a password value, false otherwise.
     */
    @JvmStatic
    fun isValidPassword(password: CharSequence?): Boolean {
        if (password == null) return false
        // Passwords must be 6 to 10 characters and contain at least one ASCII letter and one
        // digit.
        if (password.toString().length < 6 || password.toString().length > 10) {
            return false
        } else if (!Pattern.matches(".*[a-zA-Z]+.*", password.toString())) {
            return false
        } else if (!Pattern.matches(".*[0-9]+.*", password.toString())) {
            return false
        }
        return true
    }

    /**
     * Format a date to dateFormat in Parse
     * @param date
     * @return the date to dDate format
     */
    fun localDateFormatToParam(date: LocalDateTime?): String {

        if (date == null) {
            return ""
        }
        return SimpleDateFormat(ValsaTroApplication.context.getString(R.string.date_mask_param), Locale.US).format(date.toDate())
    }

    @JvmStatic
    fun newSetAnswerPreferences() {
        val prefs = prefsAnswer
        val editor = prefs.edit()
        // Replaces the stored set with an empty one, forgetting every saved answer id.
        val idList: Set<String> = HashSet()
        editor.putStringSet("answer_set", idList)
        editor.commit()
    }

    fun openAppSettings(activity: Activity) {

        // Opens this app's system details screen, where permissions can be granted.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)

    }

    fun openProfile(activity: Context) {

        val intent = Intent(activity, SplashActivity::class.java)
        // NEW_TASK is required when the context is not an Activity. CLEAR_TOP removes activities
        // above an existing SplashActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    fun setCurrentHour(dateCurrent: Date): Date {
        // Calendar.getInstance() is read for the current time before its date is replaced. The day
        // comes from dateCurrent, hour/minute/second come from now, and milliseconds stay those of
        // dateCurrent.
        var calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)

        calendar.time = dateCurrent
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, second)

        return calendar.time
    }


    /**
     * values is indexed [meal][portion], and each row needs at least as many entries as that meal
     * has portions. Only the first meal's update() is called, and only when the list is non-empty.
     */
    fun setDiet(pDiet: List<DietMeal>?, values: Array<FloatArray>) {
        if (pDiet != null) {
            for (iRefeicao in pDiet.indices) {
                val refeicao = pDiet[iRefeicao]

                val numPortions = refeicao.portions.size - 1

                if (numPortions >= 0) {
                    for (iPorcao in 0..numPortions) {
                        val valor = values[iRefeicao][iPorcao]
                        refeicao.portions[iPorcao].amount = valor
                    }
                }
            }
        }
        if(pDiet != null && pDiet.isNotEmpty())
            pDiet[0].update()
    }


    /**
     * Arms the hourly alarm whose SyncReceiver sends the offline buffer; arming it again replaces it.
     */
    @JvmStatic
    fun initSyncAlarms() {
        val context = ValsaTroApplication.context
        val intent = PendingIntent.getBroadcast(context, 0, Intent(context, SyncReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_HOUR, intent)
    }

    @JvmStatic
    fun setForceRestore(value: Boolean) {
        // Kept in the "appInfo" file, separate from PREFS_NAME.
        val editor = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE).edit()
        editor.putBoolean("ForceRestore", value)
        editor.apply()
    }

    /**
     * Saves an answer id in the answer preferences
     *
     * @param id
     */
    fun setIdAnswerPreferences(id: Int) {
        val prefs = prefsAnswer
        val editor = prefs.edit()
        val idList = HashSet(setAnswerPreferences!!)
        idList.add(id.toString())
        editor.putStringSet("answer_set", idList)
        editor.commit()
    }

    fun shadownize(input: String?): String {
        var textoSemAcentos = ""
        if (input != null) {
            // NFD splits an accented letter into its base letter plus a combining mark. Dropping
            // every non-ASCII character then leaves "ção" as "cao". Any other non-ASCII character
            // is removed as well.
            val nfdNormalizedString = Normalizer.normalize(
                    input, Normalizer.Form.NFD)
            val pattern = Pattern.compile("[^\\p{ASCII}]")
            textoSemAcentos = pattern.matcher(nfdNormalizedString)
                    .replaceAll("")
        }
        return textoSemAcentos
    }

    fun shouldForceRestore(): Boolean {
        val prefs = ValsaTroApplication.context.getSharedPreferences("appInfo", Context.MODE_PRIVATE)
        return prefs.getBoolean("ForceRestore", false)
    }

    fun slug(s: String?): String {
        var slug = ""
        if (s != null) {
            // "Pão de Queijo" gives "pao_de_queijo". A null input gives "".
            slug = shadownize(s).replace(" ".toRegex(), "_").lowercase(Locale.getDefault())
        }
        return slug
    }


    /**
     * Show a snack bar view
     *
     * @param activity activity to add the snackBar view
     * @param message  the message to show in snackBar view
     * @param action   the title to action to snackBarView
     * @param duration time of snackBarView appears
     */
    fun snack(activity: Activity, message: String, action: String,
              duration: Int, callback: TNUtil.ActionListener) {


        val snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                message, duration).setAction(action) { callback.onAction() }

        snackbar.show()
    }

    fun spinnerAdapter(activity: Activity, array: List<String>): ArrayAdapter<String> {
        var adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, array)
        adapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item)
        return adapter
    }

    /**
     * Split query from URL into hash
     *
     * @param urlString
     * @return Hash of queries in URL
     */
    fun splitQuery(urlString: String?): Map<String, String> {
        if (urlString == null || urlString.length == 0) {
            return LinkedHashMap<String, String>()
        }

        val uri = Uri.parse(urlString)
        return splitQuery(uri)
    }

    fun splitQuery(url: Uri): Map<String, String> {
        val queryPairs = LinkedHashMap<String, String>()
        var query = LinkedHashSet<String>()

        try {
            // Uri.getQueryParameterNames throws UnsupportedOperationException for opaque URIs such
            // as "mailto:x". Catching it makes those URIs yield an empty map.
            query.addAll(url.queryParameterNames)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        for (pair in query) {
            // Only the first, decoded value of a repeated name is kept. A name with no value maps
            // to "". The LinkedHashMap keeps the order in which names appear in the URL.
            queryPairs.put(pair, url.getQueryParameter(pair) ?: "")
        }

        return queryPairs
    }

    /**
     * Returns a date whose local fields are the UTC fields of the given date.
     */
    fun utcEquivalentDate(date: Date): Date {

        // Formatting in UTC and then parsing the same text in the default time zone shifts the
        // instant. At UTC-3, a local 12:00 comes back as a Date that reads 15:00 local.
        // Milliseconds are dropped by the pattern.
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"))
        val value = sdf.format(date)
        sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val result: Date
        try {
            result = sdf.parse(value)
        } catch (ex: ParseException) {
            throw RuntimeException(ex)
        }

        return result
    }


    fun verifyConnectionErrorAndShowDialog(): Boolean {
        // When offline, the error event is posted and true is returned, so callers can stop before
        // making a request.
        if (!isOnline()) {
            val busEvent = BusEvent(DialogHelper.errorCode(Throwable()), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME)
            EventBus.getDefault().post(busEvent)
            return true
        }

        return false
    }

    @JvmStatic fun isOnline(): Boolean {
            val cm = ValsaTroApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo

            // activeNetworkInfo is null when no network is active, which counts as offline.
            return netInfo != null && netInfo
                    .isConnectedOrConnecting && netInfo.isAvailable
        }

    /** Device identifier, fixed as "1" */
    val deviceId: String
            get() = "1"

    /**
     * Formats a float as weight string in kilograms or pounds depending on user preferences.
     */
    @JvmStatic
    fun formatWeight(kilos: Float): String {

        val weightStr = if (isImperialSystem) {
            "${ValsaTroFormules.kgToLb(kilos)} lb"
        } else {
            kilos.toString() + " kg"
        }

        // Portuguese users get a decimal comma: 72.5 becomes "72,5 kg".
        return if (ValsaTroApplication.getLocale() == "pt") {
            weightStr.replace("\\.".toRegex(), ",")
        } else {
            weightStr
        }
    }

    /**
     * Calc how much of energy used in Joule command exercises activities
     * @param met
     * @param weight the person weight in kg
     * @param timeMin time in minutes
     * @return the Joules burned in a specific time (minutes) to a activity with X MET
     */

    fun calcEnergyUsed(met: Float, weight: Float, timeMin: Float): Float {
        // With met 8, weight 70 and 30 minutes: 8 * 70 * 30 / 60 = 280.
        return met * weight * timeMin / 60
    }

    /**
     * Index order must match indexFractionsWithFloat: 0 is a blank for under a quarter, then ¼, ½
     * and ¾.
     */
    val fractions = arrayOf(" ", "\u00bc", "\u00bd", "\u00be")

    val PARSE_OBJ_ID = "ObjectId"

    val PREFS_NAME = "CheckPrefsFile"

    const val VALSATRO_DIET: Short = 0

    const val LOWCARB_DIET: Short = 1

    @JvmStatic var isModeTotalCarb: Boolean
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean("total_carb_mode", false)
        set(totalCarbs) {
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("total_carb_mode", totalCarbs).commit()
        }

    /**
     * @return the register weight
     */
    /**
     * @param weight
     */
    @JvmStatic var registerWeight: String?
        get() = ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString("register_weight", "")
        set(weight) {
            // apply() writes in the background. Unset reads return "".
            ValsaTroApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("register_weight", weight).apply()
        }
}
