package br.com.valsatro.app.model

/**
 * EventBus event posted on logout, just before the process restarts.
 */
class RebirthEvent
