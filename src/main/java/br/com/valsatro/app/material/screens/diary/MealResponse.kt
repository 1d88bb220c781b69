package br.com.valsatro.app.material.screens.diary

/**
 * The server's answer to a saved meal log: the stored meal log as a JSON object.
 */
class MealResponse : HashMap<String, Any>()
