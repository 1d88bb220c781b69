package br.com.valsatro.app.mvp.presentation.suggestion

/**
 * A meal's totals as shown; totalCarbEnergy is the unrounded net carbs (low carb) or energy
 * (other diets) that the day's total sums.
 */
data class TotalNutritionalInfo(
        var totalEnergy: String = "",
        var totalCarb: String = "",
        var totalFiber: String = "",
        var totalPro: String = "",
        var totalFat: String = "",
        var totalCarbEnergy: Double = 0.0,
        var totalCarbWithType: String = ""
)
