package br.com.valsatro.app.mvp.data.model.request

import com.google.gson.annotations.SerializedName

/**
 * The device's logs and foods, sent at once when the app was used offline.
 */
class UpdateOfflineRequest(
    @SerializedName("food_logs") val foodLogs: List<Map<*, *>>,
    @SerializedName("water_logs") val waterLogs: List<Map<*, *>>,
    @SerializedName("exercise_logs") val exerciseLogs: List<Map<*, *>>,
    @SerializedName("meal_logs") val mealLogs: List<Map<*, *>>,
    val foods: List<Any>
)
