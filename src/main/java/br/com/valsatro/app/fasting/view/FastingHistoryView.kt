/*
 * Screen contract that receives a user's fasting history for display.
 */
package br.com.valsatro.app.fasting.view

import br.com.valsatro.app.fasting.model.FastingHistory

interface FastingHistoryView : FastingBaseView {
    fun displayFastingHistory(history: FastingHistory)
}
