/*
 * Immutable, Serializable record of one workout step, with a derived rest flag.
 */
package br.com.quarenex.workoutdata.model

import java.io.Serializable

data class WorkoutItem(
    val description: String?,
    val duration: Int?,
    val imageUrl: String?,
    val key: String?,
    val mediaUrl: String?,
    val title: String?,
    val type: String?
) : Serializable {

    /**
     * Exact, case-sensitive match, so a null or any other type yields false.
     */
    val isRest: Boolean get() = type  == "rest"

}
