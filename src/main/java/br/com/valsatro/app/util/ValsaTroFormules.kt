/*
 * Converts between metric and imperial units, computes BMI, and derives daily energy,
 * macronutrient targets and per-meal food-group portions from a Profile. energy() is the shared
 * core: recommendations() turns its result into grams of carbohydrate, protein and fat, and
 * getDiet() scales a fixed 2000 kcal portion table by it and spreads the portions over the meals
 * in profile.diet by their relative shares. Nothing is stored between calls. The tables are
 * indexed by enum ordinals, so their order must match FoodGroup and Meal.
 */
package br.com.valsatro.app.util

import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.Activity
import br.com.valsatro.app.model.consts.FoodGroup
import br.com.valsatro.app.model.consts.Gender
import br.com.valsatro.app.model.consts.Goal
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.model.consts.NutritionalInfoType
import kotlin.math.roundToInt

/** Unit conversions, BMI and the local diet formula used when the server's diet can't be had. */
object ValsaTroFormules {

    /**
     * Pounds per kilogram: kgToLb multiplies by it and lbToKg divides by it, and both round to one
     * decimal.
     */
    private const val LB_PER_KG = 2.20462f
    private const val CM_PER_INCH = 2.54f
    /**
     * Floor for energy(): a profile whose formula gives less still gets 1200 kcal.
     */
    private const val MIN_ENERGY = 1200f

    /** Daily portions of each food group (by ordinal) in a 2000 kcal diet. */
    private val PORTIONS_2000 = floatArrayOf(6f, 3f, 3f, 3f, 1f, 1f, 1f, 1f)

    /** Share of the day's food in each meal (by ordinal), before scaling to the meals in the diet. */
    private val MEAL_SHARE = floatArrayOf(0.20f, 0.10f, 0.30f, 0.10f, 0.20f, 0.05f, 0.05f, 0.05f)

    /**
     * Rounds to the nearest tenth, e.g. 70 kg × 2.20462 = 154.3234 → 1543.234 → 1543 → 154.3.
     */
    private fun round1(value: Float) = (value * 10).roundToInt() / 10f

    @JvmStatic
    fun kgToLb(kg: Float): Float = round1(kg * LB_PER_KG)

    @JvmStatic
    fun lbToKg(lb: Float): Float = round1(lb / LB_PER_KG)

    @JvmStatic
    fun calToKj(kcal: Float): Float = round1(kcal * 4.184f)

    /**
     * Rounds to whole inches first and then keeps the full feet, while cmToInches gives the
     * remainder. For 180 cm: 70.87 → 71 in → 5 ft and 11 in.
     */
    @JvmStatic
    fun cmToFeet(cm: Int): Int = (cm / CM_PER_INCH).roundToInt() / 12

    @JvmStatic
    fun cmToInches(cm: Int): Int = (cm / CM_PER_INCH).roundToInt() % 12

    /**
     * Height is divided by 100 into metres. A zero or negative height gives 0 instead of a
     * division by zero. For 70 at 175 cm: 70 / 3.0625 ≈ 22.9.
     */
    @JvmStatic
    fun bmi(profile: Profile): Double {
        val meters = profile.height / 100.0
        return if (meters <= 0) 0.0 else profile.getWeight() / (meters * meters)
    }

    /** Mifflin-St Jeor resting energy times the activity factor, moved by the weekly goal. */
    private fun energy(profile: Profile): Float {
        // For 70 kg, 175 cm, 30 years, Male: 700 + 1093.75 − 150 + 5 = 1648.75 kcal. Any gender
        // other than Male or Female gets −78, between the two offsets.
        val resting = 10f * profile.getWeight() + 6.25f * profile.height - 5f * profile.getAge() +
            when (profile.gender) { Gender.Male -> 5f; Gender.Female -> -161f; else -> -78f }
        // Any activity value other than the three listed falls back to 1.2.
        val factor = when (profile.activity) {
            Activity.Moderate -> 1.375f
            Activity.Active -> 1.55f
            Activity.VeryActive -> 1.725f
            else -> 1.2f
        }
        // Losses subtract and gains add a daily kcal amount, and any other goal leaves energy
        // unchanged.
        val goal = when (profile.goal) {
            Goal.Loss2Kg -> -1000f
            Goal.Loss1_5Kg -> -750f
            Goal.Loss1Kg -> -500f
            Goal.Loss0_5Kg -> -250f
            Goal.Gain0_5Kg -> 250f
            Goal.Gain1Kg -> 500f
            else -> 0f
        }
        // The example above with Active and Loss1Kg gives 1648.75 × 1.55 − 500 ≈ 2055.6. The
        // result never drops below MIN_ENERGY.
        return maxOf(MIN_ENERGY, resting * factor + goal)
    }

    /**
     * Returns an array indexed by NutritionalInfoType ordinal in which only energy, the three
     * macros and fiber are set; every other entry stays 0. The carb, protein and fat shares of
     * energy become grams at 4, 4 and 9 kcal per gram.
     */
    private fun recommendations(profile: Profile, carb: Float, protein: Float, fat: Float): FloatArray {
        val energy = energy(profile)
        val values = FloatArray(NutritionalInfoType.values().size)
        values[NutritionalInfoType.Energy.ordinal] = energy
        // 2000 kcal × 0.50 = 1000 kcal, which is 250 g of carbohydrate.
        values[NutritionalInfoType.Carbohydrate.ordinal] = energy * carb / 4f
        values[NutritionalInfoType.Protein.ordinal] = energy * protein / 4f
        values[NutritionalInfoType.Fat.ordinal] = energy * fat / 9f
        values[NutritionalInfoType.Fiber.ordinal] = 25f
        return values
    }

    @JvmStatic
    fun getValsatroDietRecommendations(profile: Profile): FloatArray = recommendations(profile, 0.50f, 0.20f, 0.30f)

    @JvmStatic
    fun getLowCarbDietRecommendations(profile: Profile): FloatArray = recommendations(profile, 0.10f, 0.25f, 0.65f)

    /** Portions for the profile's diet, indexed [meal][portion] like Profile.diet, in halves. */
    @JvmStatic
    fun getDiet(profile: Profile): Array<FloatArray> {
        // A profile with no diet gives an empty array, not null.
        val meals = profile.diet?.toList() ?: return emptyArray()
        // An energy of 2500 kcal scales every portion by 1.25.
        val scale = energy(profile) / 2000f
        // Sums the shares of the meals actually in the diet, counting a meal with no type as
        // Lunch. For two meals with shares 0.30 and 0.20 the sum is 0.50, so the first meal gets
        // 0.6 of the day.
        val shares = meals.sumOf { MEAL_SHARE[(it.meal ?: Meal.Lunch).ordinal].toDouble() }.toFloat()
        return Array(meals.size) { i ->
            val meal = meals[i]
            val share = if (shares > 0) MEAL_SHARE[(meal.meal ?: Meal.Lunch).ordinal] / shares else 0f
            val portions = meal.portions?.toList() ?: emptyList()
            // Gives one value per portion, in the order of meal.portions, and counts a portion
            // with no food group as Cereals. Doubling, rounding and halving keeps each value to
            // the nearest half: 6 × 1.25 × 0.6 = 4.5 → 9 → 4.5, and 3 × 1.25 × 0.3 = 1.125 → 2.25
            // → 2 → 1.0.
            FloatArray(portions.size) { j ->
                val group = portions[j].foodGroup ?: FoodGroup.Cereals
                (PORTIONS_2000[group.ordinal] * scale * share * 2).roundToInt() / 2f
            }
        }
    }
}
