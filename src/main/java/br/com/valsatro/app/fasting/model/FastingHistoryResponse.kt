/*
 * Top-level reply that pairs a success flag with the fasting history statistics.
 */
package br.com.valsatro.app.fasting.model

class FastingHistoryResponse(
    val success: Boolean,
    val history: FastingHistory
)
