package br.com.valsatro.app.mvp.dietplan.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The diet plan to make the user's diet.
 */
class DietRequest(@SerializedName("diet_id") val dietId: Long) : Serializable
