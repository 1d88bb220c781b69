package br.com.valsatro.app.fasting.view

import br.com.valsatro.app.fasting.model.UserPeriod

/**
 * Protocol detail screen, with a separate call for changing protocol.
 */
interface ProtocolDetailView : FastingBaseView {
    fun displayProtocolDetail(fastingProtocolDetail: UserPeriod)
    fun changeProtocol(fastingProtocolDetail: UserPeriod)
    fun setAnimationToLoading()
    /** The protocol chosen, 0 for the user's own. */
    fun getProtocolId(): Long
}
