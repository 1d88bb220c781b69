package br.com.valsatro.app.mvp.data.model

import br.com.valsatro.app.model.Measure
import java.io.Serializable

/**
 * A server measure of a food: its description and how many grams it weighs.
 */
data class MeasureEntity(
    var id: Long = 0,
    var description: String = "",
    var amount: Float = 0f
) : Serializable {

    /** The description, as the measure pickers show it. */
    override fun toString(): String = description

    companion object {
        fun clone(measure: Measure): MeasureEntity =
            MeasureEntity(measure.idApi.toLong(), measure.description ?: "", measure.amount)
    }
}
