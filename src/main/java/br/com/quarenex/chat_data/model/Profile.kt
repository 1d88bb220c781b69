/*
 * Holds one user's profile as a single mutable value: identity, level and XP progress, points,
 * streak, body measurements and goals, and account flags.
 */
package br.com.quarenex.chat_data.model

import java.io.Serializable

/**
 * Every property is a var, so the generated equals and hashCode change when a field is edited.
 * Only coverImageUrl has a default, so callers must pass every other argument, including the
 * nullable ones. All property types are serializable, so Serializable covers the whole object.
 */
data class Profile(
    var imageUrl: String,
    var name: String,
    var userName: String,
    var level: Int,
    var xp: Int,
    var nextLevelXp: Int,
    var rank: String,
    var streak: Int,
    var subscriber: Boolean,
    var nextLevelProgress: Float,
    var weight: Float,
    var height: Int,
    var freeTrialDaysRemaining: Int,
    var week: Int,
    var points: Int,
    var goal: Int,
    var remainingPoints: Int,
    var age: Int,
    var currentDay: Int,
    var duration: Int,
    var email: String,
    var imc: Float,
    var gender: String?,
    var birthdate: String?,
    var createdAt: String?,
    var weightGoal: Float,
    var idealWeightMin: Float,
    var idealWeightMax: Float,
    var id: String,
    var hasTrainingPlan: Boolean,
    var pendingTos: Boolean,
    var supported: Boolean,
    var supporter: Boolean,
    var instagram: String?,
    var firstLogin: Long?,
    var completedCount: Int,
    var quitCount: Int,
    var inapp: Boolean,
    var coverImageUrl: String? = null
): Serializable
