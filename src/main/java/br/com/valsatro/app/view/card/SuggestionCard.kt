/*
 * Renders one suggested meal as a card: setupWithData reads a map holding a meal index and a
 * "foods" list, adds one item row per food, and shows per-item and summed nutrients. The sums are
 * kept in total_carb, total_fiber and total_energy for the getters, and the parsed foods stay in
 * foodList so addFoods can log them later. setupWithData must run before addFoods, or the lateinit
 * meal and foodList throw on access. Button actions are supplied from outside through the two
 * listener setters.
 */
package br.com.valsatro.app.view.card

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import br.com.valsatro.app.R
import br.com.valsatro.app.model.FoodLog
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.model.consts.Meal
import br.com.valsatro.app.util.JsonUtil
import br.com.valsatro.app.util.Nutrients
import br.com.valsatro.app.util.TNUtil
import br.com.valsatro.app.util.TNtextUtil
import com.google.gson.internal.LinkedTreeMap
import java.util.Date

class SuggestionCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    lateinit var meal: Meal
    var txtMeal: TextView
    var txtMealCarbEnergy: TextView
    var btnNextSuggestion: Button
    var btnAddSuggestion: Button
    var txtEnergy: TextView
    var txtCarbohydrate: TextView
    var txtFiber: TextView
    var txtProtein: TextView
    var txtFat: TextView
    /**
     * Holds the raw food entries from the last setupWithData call; it is replaced, not appended
     * to, on each call.
     */
    lateinit var foodList: MutableList<LinkedTreeMap<Any, Any>>
    var layContent: LinearLayout
    /**
     * Unrounded sums from the last setupWithData call; they stay 0 until it runs.
     */
    var total_carb = 0F
    var total_fiber = 0F
    var total_energy = 0F

    init {
        LinearLayout.inflate(context, R.layout.card_suggestion_menu_meal, this)
        txtMeal = findViewById(R.id.txt_meal)
        txtMealCarbEnergy = findViewById(R.id.txt_meal_carb_energy)
        btnNextSuggestion = findViewById(R.id.btn_next_suggestion)
        btnAddSuggestion = findViewById(R.id.btn_add_suggestion)
        txtEnergy = findViewById(R.id.txt_energy)
        txtCarbohydrate = findViewById(R.id.txt_carbohydrate)
        txtFiber = findViewById(R.id.txt_fiber)
        txtProtein = findViewById(R.id.txt_protein)
        txtFat = findViewById(R.id.txt_fat)
        layContent = findViewById(R.id.lay_content_meal_items)
    }

    /**
     * Passes each stored entry to FoodLog.addUpdateFromJson with this card's meal ordinal and a
     * fresh current Date per entry.
     */
    fun addFoods() {
        for (map in foodList) {
            FoodLog.addUpdateFromJson(map, meal.ordinal, Date())
        }
    }

    fun getTotalCarb(): Float {
        return total_carb
    }

    fun getTotalFiber(): Float {
        return total_fiber
    }

    fun getTotalEnergy(): Float {
        return total_energy
    }

    fun setAddClickListener(clickListener: View.OnClickListener) {
        btnAddSuggestion.setOnClickListener(clickListener)
    }

    fun setNextClickListener(clickListener: View.OnClickListener) {
        btnNextSuggestion.setOnClickListener(clickListener)
    }

    fun setTitle(title: String) {
        txtMeal.text = TNtextUtil.setTNText(title)
    }

    @SuppressLint("SetTextI18n")
    fun setupWithData(data: LinkedTreeMap<Any, Any>) {
        //Set card title
        try {
            // A missing "meal" key falls back to index 0 through the getInt default.
            meal = Meal.valueOf(JsonUtil.getInt(data, "meal", 0))
            setTitle(meal.toString())
        } catch (e: Exception) {
            // On any failure the meal becomes index 0 but setTitle is skipped, so the title keeps
            // whatever text it had before.
            meal = Meal.valueOf(0)
            e.printStackTrace()
        }

        // Resetting the list and clearing the rows makes a repeated call replace the shown
        // suggestion instead of stacking rows.
        foodList = ArrayList()
        layContent.removeAllViews()
        // The "foods" value must be present and a list of maps; a missing key makes this cast
        // throw.
        foodList.addAll(data["foods"] as List<LinkedTreeMap<Any, Any>>)
        var energy = 0.0F
        var carb = 0.0F
        var fiber = 0.0F
        var protein = 0.0F
        var fat = 0.0F
        for (map in foodList) {
            val foodCard = LinearLayout.inflate(context, R.layout.suggestion_meal_item, null)
            val txtFoodTitle = foodCard.findViewById<View>(R.id.txt_food_title) as TextView
            txtFoodTitle.text = TNtextUtil.setTNText(JsonUtil.getString(map["food"] as LinkedTreeMap<Any, Any>, "description"))
            val foodItem = map["food"] as LinkedTreeMap<Any, Any>
            // Weight is the entry's "amount" times the measure's "amount", and nutrient values are
            // scaled by weight/100: amount 2 of a 50 g measure gives 100 g, multiplier 1.0, so 120
            // energy becomes 120 kcal.
            val amount = JsonUtil.getFloat(map, "amount", 1F)
            val unit = JsonUtil.getFloat(map["measure"] as LinkedTreeMap<Any, Any>, "amount", 1F)
            val total_amount = unit * amount
            val amount_mult = total_amount / 100F
            // Built from the raw strings, with " " standing in for a missing amount or measure
            // name.
            val display_amount = JsonUtil.getString(map, "amount", " ") + " " + JsonUtil.getString(map["measure"] as LinkedTreeMap<Any, Any>, "measure", " ")
            val display_weight = total_amount
            // Weight is printed with no decimals, e.g. "2 slice (100g)".
            val display_measure = "$display_amount (${"%.0f".format(display_weight)}g)"
            val txtHoused = foodCard.findViewById<View>(R.id.txt_houseHold) as TextView
            txtHoused.text = TNtextUtil.setTNText(display_measure)

            val newEnergy = (JsonUtil.getFloat(foodItem, "energy", 0F) * amount_mult)
            val newCarb = (JsonUtil.getFloat(foodItem, "carbohydrate", 0F) * amount_mult)
            val newFiber = (JsonUtil.getFloat(foodItem, "fiber", 0F) * amount_mult)
            val newProtein = (JsonUtil.getFloat(foodItem, "protein", 0F) * amount_mult)
            val newFat = (amount_mult * JsonUtil.getFloat(foodItem, "fat", 0F))
            energy += newEnergy
            fiber += newFiber
            protein += newProtein
            fat += newFat
            carb += newCarb
            // Each item is rounded on its own while the card totals round the float sums, so rows
            // may not add up: two items of 2.4 g show 2g each, but the total shows 5g from 4.8.
            val display_kcal = "${context.getString(R.string.calories)}: %dkcal; ".format(java.lang.Math.round(newEnergy))
            val display_carb = "${context.getString(R.string.carbo)}: %dg; ".format(java.lang.Math.round(newCarb))
            val display_fiber = "${context.getString(R.string.fiber)}: %dg; ".format(java.lang.Math.round(newFiber))
            val display_protein = "${context.getString(R.string.prot)}: %dg; ".format(java.lang.Math.round(newProtein))
            val display_fat = "${context.getString(R.string.fats)}: %dg; ".format(java.lang.Math.round(newFat))
            val nutrients = display_kcal + display_carb + display_fiber + display_protein + display_fat

            val txtNutrients = foodCard.findViewById<View>(R.id.txt_nutrients) as TextView
            txtNutrients.text = TNtextUtil.setTNText(nutrients)

            layContent.addView(foodCard)
        }

        // The stored totals are the unrounded sums, not the rounded figures on screen.
        total_carb = carb
        total_fiber = fiber
        total_energy = energy
        (findViewById<View>(R.id.txt_energy) as TextView).text = "${java.lang.Math.round(energy)}kcal"
        // In total-carb mode the summed carbohydrate is shown; otherwise the label is switched and
        // the value comes from Nutrients.HELPER.roundNutrients with carb and fiber.
        if(TNUtil.isModeTotalCarb){
            (findViewById<View>(R.id.txt_carbohydrate) as TextView).text = "${java.lang.Math.round(carb)}g"
        }
        else{
            (findViewById<View>(R.id.carb_label_changer) as TextView).setText(R.string.carb_liquid)
            (findViewById<View>(R.id.txt_carbohydrate) as TextView).text = "${Nutrients.HELPER.roundNutrients(carb, fiber)}g"
        }
        (findViewById<View>(R.id.txt_fiber) as TextView).text = "${java.lang.Math.round(fiber)}g"
        (findViewById<View>(R.id.txt_protein) as TextView).text = "${java.lang.Math.round(protein)}g"
        (findViewById<View>(R.id.txt_fat) as TextView).text = "${java.lang.Math.round(fat)}g"
        // For diet type 1 the header shows carb minus fiber, clamped at zero: 30 g carb and 5 g
        // fiber show "25g", 3 g carb and 5 g fiber show "0g".
        if (Profile.getProfile().dietType == 1) {
            val display_carb = "%.0f".format(Math.max(carb - fiber, 0F)) + "g ${context.getString(R.string.of)} ${context.getString(R.string.carb_liquid)}"
            txtMealCarbEnergy.text = TNtextUtil.setTNText(display_carb)
        } else {
            // Other diet types show the summed energy with no decimals.
            txtMealCarbEnergy.text = TNtextUtil.setTNText("%.0f".format(energy) + "kcal")
        }
    }
}
