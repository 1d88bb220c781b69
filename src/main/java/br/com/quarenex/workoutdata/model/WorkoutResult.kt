/*
 * Mutable, Serializable container for a whole workout: its header items, WorkoutItem steps and
 * display text, all nullable and reassignable. Java serialization also needs each list element to
 * be Serializable, HeaderItemWorkout included.
 */
package br.com.quarenex.workoutdata.model

import java.io.Serializable

data class WorkoutResult(
    var id: String?,
    var description: String?,
    var headerItems: List<HeaderItemWorkout>?,
    var imageUrl: String?,
    var audioUrl: String?,
    var horizontal: Boolean?,
    var items: List<WorkoutItem>?,
    var itemsLabel: String?,
    var subtitle: String?,
    var title: String?,
    var route: String?
) : Serializable
