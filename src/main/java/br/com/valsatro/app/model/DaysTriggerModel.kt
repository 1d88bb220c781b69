package br.com.valsatro.app.model

data class DaysTriggerModel(val days: Int?, val route: String?, val overwrite: Boolean?)
