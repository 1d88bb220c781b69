/*
 * Gson-mapped data for the diary home screen, combining a route, a date, water and exercise logs,
 * goals, plan, meals and the DiaryFeature list.
 */
package br.com.valsatro.app.material.screens.diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DiaryHomeModel : Serializable {

    @SerializedName("route")
    var route: String? = null

    /**
     * Non-null defaults remain when the JSON omits a key.
     */
    @SerializedName("date")
    var date: String = "2019-12-12"

    @SerializedName("waters")
    var waters: List<WaterModel> = ArrayList()

    @SerializedName("exercises")
    var exercises: List<ExercisesLog> = ArrayList()

    @SerializedName("goals")
    var goals: DietGoal = DietGoal()

    @SerializedName("plan")
    var plan: DietPlan = DietPlan()

    @SerializedName("meals")
    var meals: MealDetail = MealDetail()

    @SerializedName("features")
    var features: List<DiaryFeature> = ArrayList()

}
