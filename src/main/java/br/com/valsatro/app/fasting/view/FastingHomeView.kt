/*
 * Screen contract that receives the user's current fasting protocol data.
 */
package br.com.valsatro.app.fasting.view

import br.com.valsatro.app.fasting.model.CurrentFastingResponse

interface FastingHomeView : FastingBaseView {
    fun setFastingProtocol(userCurrent: CurrentFastingResponse)

}
