package br.com.quarenex.workoutdata.model

import java.io.Serializable

/**
 * One fact of a workout's header, such as its duration: a label and its value.
 */
data class HeaderItemWorkout(
    val title: String?,
    val subtitle: String?
) : Serializable
