package br.com.quarenex.eating_data.model

/** The add-meal sheet: its title and one action per kind of meal. */
class MealTypeMenu(val title: String?, val actions: List<MealTypeAction>)

/** A row of the add-meal sheet; route is opened by the module router. */
class MealTypeAction(val title: String?, val imageUrl: String?, val route: String)
