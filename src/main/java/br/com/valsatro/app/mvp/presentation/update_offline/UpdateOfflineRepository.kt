/*
 * Gathers the last thirty days of diary records from the local SQLite database, plus the user's
 * foods, and posts them to the server as a single request. fetchLocalDataAndSendToServer works out
 * the date window and calls getLogsFromDataBase. That method resets five list fields, fills them
 * through the rebuild methods and wraps them in an UpdateOfflineRequest for the API. Each log row
 * becomes a string-keyed map. Food logs are also given food, measure and nutritional values
 * through extra lookups. The lists are instance state: every call replaces them before filling,
 * and the rebuild methods only append to them.
 */
package br.com.valsatro.app.mvp.presentation.update_offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import br.com.valsatro.app.activity.data.ValsatroDatabase
import br.com.valsatro.app.model.Food
import br.com.valsatro.app.model.consts.NutritionalInfoType
import br.com.valsatro.app.mvp.data.model.request.UpdateOfflineRequest
import br.com.valsatro.app.mvp.data.model.response.BaseResponse
import br.com.valsatro.app.mvp.data.network.api.UpdateOfflineApi
import br.com.valsatro.app.mvp.di.qualifier.ApplicationContext

import io.reactivex.Single

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

class UpdateOfflineRepository @Inject constructor(@ApplicationContext context: Context,
                                                  private val api: UpdateOfflineApi)  {

    /**
     * Each list holds one map per selected row. Because getLogsFromDataBase assigns fresh lists, a
     * request it returns keeps the lists built during that call.
     */
    private var foodLogsCache: MutableList<Map<*, *>> = mutableListOf()
    private var waterLogsCache: MutableList<Map<*, *>> = mutableListOf()
    private var exerciseLogsCache: MutableList<Map<*, *>> = mutableListOf()
    private var mealLogsCache: MutableList<Map<*, *>> = mutableListOf()

    /**
     * Holds each food's objectApi value rather than a map, so it is typed Any.
     */
    private var foodsCache: MutableList<Any> = mutableListOf()

    /**
     * Loads every row returned by Food.getListRawQuery. In SQLite, " limit -1" means no upper
     * bound, so nothing is cut off. The first column is used as the food id for Food.getFoodById.
     * Unlike the logs, foods are not filtered by the date window.
     */
    private fun rebuildUserFoodCache(myDataBase: SQLiteDatabase) {
        val cursor = myDataBase.rawQuery(Food.getListRawQuery("", 1, 0) + " limit -1 offset 0", null)
        while (cursor.moveToNext()) {
            val id = cursor.getInt(0)
            val food = Food.getFoodById(id)
            val nutritionalInfo = food.nutritionalInfo
            food.measures = food.measures
            food.nutritionalInfo = nutritionalInfo
            foodsCache.add(food.objectApi)
        }
        cursor.close()
    }

    /**
     * The request is built on the calling thread before the Single is returned. Any exception
     * while reading the database is turned into Single.error rather than thrown, and the elapsed
     * preparation time is logged either way.
     */
    fun fetchLocalDataAndSendToServer(): Single<BaseResponse> {
        val initTimeInMillis = System.currentTimeMillis()
        try {

            val cal = Calendar.getInstance()
            // Calendar.add rolls across month and year boundaries, so the window is always thirty
            // days back from now, whatever the current day.
            cal.add(Calendar.DAY_OF_YEAR, -30)
            val initDate = Date(cal.timeInMillis)
            val endDate = Date()

            val offlineRequest = getLogsFromDataBase(initDate, endDate)

            Timber.tag("OFFLINEDATABK").d("Success Time for prepare: %s",
                    (System.currentTimeMillis() - initTimeInMillis))

            return api.postOfflineData(offlineRequest)
        } catch (error: Exception) {
            Timber.tag("OFFLINEDATABK").d("Error Time for prepare: %s",
                    (System.currentTimeMillis() - initTimeInMillis))
            return Single.error(error)
        }
    }
    /**
     * Both bounds are formatted as yyyy-MM-dd in Locale.US, which keeps the digits ASCII. That
     * lets them compare as strings against SQLite's date() output, and since BETWEEN is inclusive,
     * records on the start and end days are both sent.
     */
    fun getLogsFromDataBase(startDate: Date, endDate: Date): UpdateOfflineRequest {

        val myDataBase = ValsatroDatabase.getInstance().getReadableDatabase()
        Timber.tag("TN-DiaryHelper").d("Abriu")

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val initDate = dateFormat.format(startDate)
        val endDateString = dateFormat.format(endDate)

        // Without this reset the lists would keep rows from earlier calls, because every rebuild
        // method only appends.
        foodsCache = mutableListOf()
        foodLogsCache = mutableListOf()
        waterLogsCache = mutableListOf()
        exerciseLogsCache = mutableListOf()
        mealLogsCache = mutableListOf()

        rebuildUserFoodCache(myDataBase)
        rebuildFoodLogsCache(myDataBase, initDate, endDateString)
        rebuildWaterLogsCache(myDataBase, initDate, endDateString)
        rebuildExerciseLogsCache(myDataBase, initDate, endDateString)
        rebuildMealLogsCache(myDataBase, initDate, endDateString)
        return UpdateOfflineRequest(foodLogsCache, waterLogsCache, exerciseLogsCache, mealLogsCache, foodsCache)

    }

    fun rebuildExerciseLogsCache(myDataBase: SQLiteDatabase, dateStr: String, endDateStr: String) {
        val whereClause = "deleted_at IS NULL AND " + "date(date) BETWEEN ? AND ?"
        // date(date) drops any time part of the stored value, so rows are compared by day only.
        // Rows with a non-null deleted_at are never sent.
        val cursor = myDataBase.query("exercise_log", arrayOf("id","id_api", "date", "duration", "exercise"), whereClause, arrayOf(dateStr, endDateStr), null, null, null)
        cursor?.let {
            // The loop visits each row once: it moves to the first row, then runs a do-while that
            // counts i up to getCount.
            it.moveToFirst()

            // This guard keeps the do-while from reading an empty cursor when no rows match the
            // window.
            if (it.getCount() > 0) {
                var i = 0
                do {
                    i++
                    val object0: MutableMap<String, Any?> = mutableMapOf()
                    object0["id"] = it.getLong(0)
                    object0["id_api"] = it.getLong(1)
                    object0["date"] = it.getString(2)
                    object0["duration"] = it.getFloat(3)
                    object0["exercise_id"] = it.getLong(4)
                    // The exercise row is looked up by the log's exercise column. If it is
                    // missing, the map simply has no description or met keys.
                    val exerciseCursor = myDataBase.query("exercise", arrayOf("id","description", "met"), "id = "+it.getLong(4), null, null, null, null)
                    if (exerciseCursor != null && exerciseCursor.count > 0) {
                        exerciseCursor.moveToFirst()
                        object0["description"] = exerciseCursor.getString(1)
                        object0["met"] = exerciseCursor.getFloat(2)
                    }
                    exerciseCursor?.close()
                    exerciseLogsCache.add(object0)
                    it.moveToNext()
                } while (i < it.getCount())
            }
            cursor?.close()

        }
    }

    /**
     * Each food-log row triggers 2 + N extra queries, where N is the number of NutritionalInfoType
     * values. For example, with 5 types, 10 logs run 70 lookups.
     */
    fun rebuildFoodLogsCache(myDataBase: SQLiteDatabase, dateStr: String, endDateStr: String) {
        val nutritionalInfoTypeTypeArray = NutritionalInfoType.values()
        val whereClause = "deleted_at IS NULL AND " + "date(date) BETWEEN ? AND ?"
        val cursor = myDataBase.query("food_log", arrayOf("id","id_api", "food", "meal", "measure", "amount", "date"), whereClause, arrayOf(dateStr, endDateStr), null, null, null)
        cursor?.let {
            it.moveToFirst()

            if (it.getCount() > 0) {
                var i = 0
                do {
                    i++
                    val object0: MutableMap<String, Any?> = mutableMapOf()
                    object0["id"] = it.getLong(0)
                    object0["id_api"] = it.getLong(1)
                    // The food and measure columns are sent under the keys food_id and measure_id.
                    // Values are read by column index, not in projection order, so measure (index
                    // 4) is read before meal (index 3).
                    object0["food_id"] = it.getLong(2)
                    object0["measure_id"] = it.getInt(4)
                    object0["meal"] = it.getInt(3)
                    object0["amount"] = it.getFloat(5)
                    object0["date"] = it.getString(6)
                    val food = myDataBase.query("food", arrayOf("id", "description"), "id = ${it.getLong(2)}", null, null, null, null)
                    if (food != null && food.getCount() > 0) {
                        food.moveToFirst()
                        // If the food row is missing, the description key is left out.
                        object0["description"] = food.getString(1)
                    }
                    food?.close()

                    val measure = myDataBase.query("measure", arrayOf("id", "description", "amount"), "id = ${it.getLong(4)}", null, null, null, null)
                    if (measure != null && measure.getCount() > 0) {
                        measure.moveToFirst()
                        object0["measure_description"] = measure.getString(1)
                        object0["measure_amount"] = measure.getFloat(2)
                    } else {
                        object0["measure_description"] = "gramas"
                        object0["measure_amount"] = 1
                    }
                    measure?.close()

                    nutritionalInfoTypeTypeArray.forEach { type ->
                        val nutritionalInfo = myDataBase.query("nutritional_info", arrayOf("id", "amount"), "food = ${it.getLong(2)} and type = ${type.ordinal}", null, null, null, null)
                        if (nutritionalInfo != null && nutritionalInfo.getCount() > 0) {
                            nutritionalInfo.moveToFirst()
                            object0[type.toKey()] = nutritionalInfo.getFloat(1)
                        } else {
                            // A missing value is sent as integer 0 under the same key, so every
                            // type key is always present in the map.
                            object0[type.toKey()] = 0
                        }
                        nutritionalInfo?.close()
                    }
                    foodLogsCache.add(object0)
                    it.moveToNext()
                } while (i < it.getCount())

            }
            cursor?.close()
        }
    }

    /**
     * Meal logs are copied column by column with no extra lookups, using the same deleted_at
     * filter and inclusive day window.
     */
    fun rebuildMealLogsCache(myDataBase: SQLiteDatabase, initDate: String, endDate: String) {
        val whereClause = "deleted_at IS NULL AND " + "date(date) BETWEEN ? AND ?"
        val cursor = myDataBase.query("meal_log", arrayOf("id","id_api", "feed_hash", "meal", "image_timestamp", "comment", "place", "visibility", "date"), whereClause, arrayOf(initDate, endDate), null, null, null)
        cursor?.let {
            it.moveToFirst()

            if (it.getCount() > 0) {
                var i = 0
                do {
                    i++
                    val object0: MutableMap<String, Any?> = mutableMapOf()
                    object0["id"] = it.getLong(0)
                    object0["id_api"] = it.getLong(1)
                    object0["feed_hash"] = it.getString(2)
                    object0["meal"] = it.getInt(3)
                    // The image_timestamp column is sent under the key "image".
                    object0["image"] = it.getString(4)
                    object0["comment"] = it.getString(5)
                    object0["place"] = it.getString(6)
                    object0["visibility"] = it.getInt(7)
                    object0["date"] = it.getString(8)
                    mealLogsCache.add(object0)
                    it.moveToNext()
                } while (i < it.getCount())
            }
            cursor?.close()
        }
    }

    /**
     * Water logs carry only id, id_api, amount and date, and use the same filter and row loop as
     * the other log tables.
     */
    fun rebuildWaterLogsCache(myDataBase: SQLiteDatabase, dateStr: String, endDateStr: String) {
        val whereClause = "deleted_at IS NULL AND " + "date(date) BETWEEN ? AND ?"
        val cursor = myDataBase.query("water_log", arrayOf("id","id_api", "amount", "date"), whereClause, arrayOf(dateStr, endDateStr), null, null, null)
        cursor?.let {
            it.moveToFirst()

            if (it.getCount() > 0) {
                var i = 0
                do {
                    i++
                    val object0: MutableMap<String, Any?> = mutableMapOf()
                    object0["id"] = it.getLong(0)
                    object0["id_api"] = it.getLong(1)
                    object0["amount"] = it.getFloat(2)
                    object0["date"] = it.getString(3)
                    waterLogsCache.add(object0)
                    it.moveToNext()
                } while (i < it.getCount())
            }
            cursor?.close()
        }
    }

}
