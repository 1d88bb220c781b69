/*
 * Groups a Journey with its list of Day values and a nullable actionPerformed string.
 */
package br.com.quarenex.journey_data.model

data class JourneyResult(val days: List<Day>, val actionPerformed: String?, val journey: Journey)
