package br.com.valsatro.app.model

/**
 * EventBus event: a food was saved; foodId is its local id, -1 when there is none.
 */
class EventFoodUpdate(val foodId: Int)
