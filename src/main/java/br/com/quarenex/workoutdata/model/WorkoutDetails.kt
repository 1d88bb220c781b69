/*
 * Immutable record of one workout entry; every field is nullable, so readers must check for null.
 */
package br.com.quarenex.workoutdata.model

data class WorkoutDetails (
    val description: String?,
    val imageUrl: String?,
    val key: String?,
    val locked: Boolean?,
    val route: String?,
    val title: String?,
    val checked: Boolean?,
) {

}
