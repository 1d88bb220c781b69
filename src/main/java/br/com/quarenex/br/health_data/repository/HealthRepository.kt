package br.com.quarenex.br.health_data.repository

/**
 * The user's health data for the program day; the day's screens read none of it yet.
 */
interface HealthRepository
