/*
 * Computes a day's intake, water and exercise against their goals for the diary. Every per-date
 * query goes through day(), which keys the cache by the date's yyyy-MM-dd text. On a miss, load()
 * reads that day's undeleted food, water and exercise logs plus the first water and exercise goal
 * rows. Later reads of the same day return the stored figures until invalidateCache clears them
 * all. Nutrient recommendations come from the profile's diet instead, and the meal helpers work
 * only on the MealDetail objects passed in, without touching the cache.
 */
package br.com.valsatro.app.material.helpers

import br.com.valsatro.app.material.screens.diary.DiaryHomeModel
import br.com.valsatro.app.material.screens.diary.FoodsNutrients
import br.com.valsatro.app.material.screens.diary.MealDetail
import br.com.valsatro.app.material.screens.diary.MealLogDetail
import br.com.valsatro.app.model.DietExercise
import br.com.valsatro.app.model.DietWater
import br.com.valsatro.app.model.ExerciseLog
import br.com.valsatro.app.model.FoodLog
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.WaterLog
import br.com.valsatro.app.model.consts.NutritionalInfoType
import br.com.valsatro.app.util.Nutrients
import br.com.valsatro.app.util.TNUtil
import com.google.gson.internal.LinkedTreeMap
import org.orman.mapper.Model
import org.orman.mapper.ModelQuery
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The diary's figures of a day: what was eaten, drunk and exercised (from the local logs) against
 * the diet's recommendations and the water and exercise goals. A day's logs are read once and kept
 * until invalidateCache().
 */
object DiaryHelper {

    /**
     * One day's figures: nutrients indexed by NutritionalInfoType ordinal, water in millilitres,
     * exercise minutes and energy, and the goals as read at load time.
     */
    private class Day(val nutrients: FloatArray, val waterMl: Int, val waterGoal: Int, val exerciseMinutes: Float,
                      val exerciseEnergy: Float, val exerciseGoal: Int, val exercises: List<LinkedTreeMap<String, Any>>)

    /**
     * Every access synchronizes on the map itself. Entries never refresh by themselves, so changed
     * logs or goals show only after invalidateCache.
     */
    private val cache = HashMap<String, Day>()

    @JvmStatic
    fun invalidateCache() = synchronized(cache) { cache.clear() }

    /**
     * Served from the cached day; a nutrient that no food of the day has stays at 0.
     */
    @JvmStatic
    fun getNutrientRealized(date: Date, type: NutritionalInfoType): Float = day(date).nutrients[type.ordinal]

    /** The diet's daily amount of the nutrient (carbohydrate as the diet gives it, fiber included). */
    @JvmStatic
    fun getNutrientRecommendation(type: NutritionalInfoType): Float =
        Profile.getProfile()?.getDietRecomendation()?.get(type.ordinal) ?: 0f

    /**
     * date is not used, so the recommendation is the same on every day.
     */
    @JvmStatic
    fun getNutrientRecommendation(date: Date, type: NutritionalInfoType): Float = getNutrientRecommendation(type)

    /**
     * percent gives 0 when the recommendation is 0 or missing, and the result can pass 100; for
     * example, 150 g realized against 100 g gives 150.
     */
    @JvmStatic
    fun getNutrientPercentage(date: Date, type: NutritionalInfoType): Int =
        percent(getNutrientRealized(date, type), getNutrientRecommendation(date, type))

    @JvmStatic
    fun getEnergyRealized(date: Date): Int = getNutrientRealized(date, NutritionalInfoType.Energy).roundToInt()

    /** The energy goal grows by what the day's exercises (and Google Fit's walks and runs) burned. */
    @JvmStatic
    fun getEnergyRecommendation(date: Date, fitCalories: Double): Float =
        getNutrientRecommendation(date, NutritionalInfoType.Energy) + getExerciseRealizedEnergyBurned(date, fitCalories)

    /**
     * Measured against the raised goal, so burned calories lower the percentage; for example, 1500
     * eaten against 2000 + 500 gives 60.
     */
    @JvmStatic
    fun getEnergyPercentage(date: Date, fitCalories: Double): Int =
        percent(getNutrientRealized(date, NutritionalInfoType.Energy), getEnergyRecommendation(date, fitCalories))

    /**
     * fitCalories is added to the logged exercise energy before rounding, so the two parts are not
     * rounded separately.
     */
    @JvmStatic
    fun getExerciseRealizedEnergyBurned(date: Date, fitCalories: Double): Int =
        (day(date).exerciseEnergy + fitCalories).roundToInt()

    @JvmStatic
    fun getExercisePercentage(date: Date): Int = day(date).let { percent(it.exerciseMinutes, it.exerciseGoal.toFloat()) }

    /** Minutes left to the daily goal; zero or less once it is met. */
    @JvmStatic
    fun getExerciseRemaining(date: Date): Float = day(date).let { it.exerciseGoal - it.exerciseMinutes }

    /** The day's exercises, each with "duration" (minutes) and "description". */
    @JvmStatic
    fun getExercises(date: Date): List<LinkedTreeMap<String, Any>> = day(date).exercises

    /**
     * Logged millilitres against the goal; a goal of 0 or less gives 0.
     */
    @JvmStatic
    fun getWaterPercentage(date: Date): Int = day(date).let { percent(it.waterMl.toFloat(), it.waterGoal.toFloat()) }

    /** Millilitres left to the daily goal; zero or less once it is met. */
    @JvmStatic
    fun getWaterRemaining(date: Date): Int = day(date).let { it.waterGoal - it.waterMl }

    /**
     * Picks the meal's log out of the diary by index; a null diary or meal gives totals of zero.
     */
    @JvmStatic
    fun getMealNutrients(meal: Int, diary: DiaryHomeModel?): FoodsNutrients = getMealNutrients(meal, diary?.meals?.let { mealOf(it, meal) })

    /** The totals of the meal's foods (their nutrients are those of the amount eaten); removed foods don't count. */
    @JvmStatic
    fun getMealNutrients(meal: Int, mealLog: MealLogDetail?): FoodsNutrients {
        val foods = mealLog?.foods.orEmpty().filter { it.removedAt == null }.map { it.foodDescription }
        val carbohydrate = foods.sumOf { it.carbohydrate.toDouble() }.toFloat()
        // carbLiq is computed by Nutrients.HELPER from the unrounded carbohydrate and fiber
        // totals, and foodCount counts only the foods kept.
        val fiber = foods.sumOf { it.fiber.toDouble() }.toFloat()
        return FoodsNutrients(
            calories = foods.sumOf { it.energy.toDouble() }.roundToInt(),
            carbohydrate = carbohydrate.roundToInt(),
            carbLiq = Nutrients.HELPER.roundNutrients(carbohydrate, fiber),
            protein = foods.sumOf { it.protein.toDouble() }.roundToInt(),
            fat = foods.sumOf { it.fat.toDouble() }.roundToInt(),
            fiber = fiber.roundToInt(),
            foodCount = foods.size
        )
    }

    /** Puts the meal (a model.consts.Meal ordinal) in its place among the meals. */
    @JvmStatic
    fun setMealTypeObjectList(meal: Int, meals: MealDetail, mealLog: MealLogDetail): MealDetail {
        // The index order matches mealOf. Any index other than 0 to 6, negative ones included,
        // lands in the post-training slot.
        when (meal) {
            0 -> meals.breakfast = mealLog
            1 -> meals.morningSnack = mealLog
            2 -> meals.launch = mealLog
            3 -> meals.afternoon = mealLog
            4 -> meals.dinner = mealLog
            5 -> meals.nightSnack = mealLog
            6 -> meals.preTrainingSnack = mealLog
            else -> meals.postTrainingSnack = mealLog
        }
        return meals
    }

    /**
     * Same index-to-slot mapping as setMealTypeObjectList, so a meal put there is read back here.
     */
    private fun mealOf(meals: MealDetail, meal: Int): MealLogDetail? = when (meal) {
        0 -> meals.breakfast
        1 -> meals.morningSnack
        2 -> meals.launch
        3 -> meals.afternoon
        4 -> meals.dinner
        5 -> meals.nightSnack
        6 -> meals.preTrainingSnack
        else -> meals.postTrainingSnack
    }

    /**
     * A goal of zero or less yields 0 instead of dividing.
     */
    private fun percent(value: Float, goal: Float): Int = if (goal > 0) (100 * value / goal).roundToInt() else 0

    private fun day(date: Date): Day {
        // A new SimpleDateFormat per call, since the class is not thread-safe. The key is the
        // date's day in the default time zone, with Locale.US keeping the digits ASCII.
        val key = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
        // The lock is released during load, so two threads missing the same day may both load it;
        // the later put wins.
        synchronized(cache) { cache[key]?.let { return it } }
        val day = load(key)
        synchronized(cache) { cache[key] = day }
        return day
    }

    /**
     * Skips soft-deleted rows and compares the day part of the date column to key.
     */
    private fun <T> logsOf(type: Class<T>, key: String): List<T> = Model.fetchQuery(
        ModelQuery.select().from(type).where("deleted_at IS NULL AND date(date) = ?", key).getQuery(), type)

    /** Food nutrients are per 100 g; a log weighs its amount times its measure's grams. */
    private fun load(key: String): Day {
        // Example: 2 units of a 30 g measure weigh 60 g, so a food with 20 g protein per 100 g
        // adds 12 g. A missing measure counts each unit as 1 g. Logs without a food are skipped,
        // and so are nutrient values of 0 or less.
        val nutrients = FloatArray(NutritionalInfoType.values().size)
        for (log in logsOf(FoodLog::class.java, key)) {
            val food = log.food ?: continue
            val grams = log.amount * (log.measure?.amount ?: 1f)
            for (type in NutritionalInfoType.values()) {
                val per100g = food.getNutritionalInfoValue(type)
                if (per100g > 0) nutrients[type.ordinal] += per100g * grams / 100
            }
        }
        // The profile's weight feeds each exercise's energy estimate, with a fixed fallback when
        // there is no profile. An exercise without a MET value counts as 0.
        val weight = Profile.getProfile()?.getWeight() ?: 70f
        val exerciseLogs = logsOf(ExerciseLog::class.java, key)
        val exercises = exerciseLogs.map {
            LinkedTreeMap<String, Any>().apply { put("duration", it.duration); put("description", it.exercise?.description ?: "") }
        }
        // The first goal row found is used; with none, the default recommendation of a new object
        // applies.
        val waterGoal = Model.fetchSingle(ModelQuery.select().from(DietWater::class.java).limit(1).getQuery(), DietWater::class.java)
        val exerciseGoal = Model.fetchSingle(ModelQuery.select().from(DietExercise::class.java).limit(1).getQuery(), DietExercise::class.java)
        return Day(nutrients,
            logsOf(WaterLog::class.java, key).sumOf { it.amount },
            waterGoal?.recommendation ?: DietWater().recommendation,
            exerciseLogs.sumOf { it.duration.toDouble() }.toFloat(),
            exerciseLogs.sumOf { TNUtil.calcEnergyUsed(it.exercise?.met ?: 0f, weight, it.duration).toDouble() }.toFloat(),
            exerciseGoal?.recommendation ?: DietExercise().recommendation,
            exercises)
    }
}
