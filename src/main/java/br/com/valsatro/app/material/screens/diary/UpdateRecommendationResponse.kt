package br.com.valsatro.app.material.screens.diary

import java.io.Serializable

/**
 * Reply to a goal update; the screens only need to know it succeeded.
 */
class UpdateRecommendationResponse : Serializable
