/*
 * Screen contract with callbacks for a saved fasting and for erasing one.
 */
package br.com.valsatro.app.fasting.view

import br.com.valsatro.app.fasting.model.CurrentFastingResponse

interface ShareFastingView : FastingBaseView {
    fun savedFasting(item: CurrentFastingResponse)
    fun eraseFasting()
}
