/*
 * Contract for sending the chat state and getting the next turn, wrapped in a CdiResource.
 */
package br.com.quarenex.chat_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.chat_data.model.request.ChatState
import br.com.quarenex.chat_data.model.request.LoginMessageResponse

interface ChatRepository {
    suspend fun postChat(data: ChatState?): CdiResource<LoginMessageResponse>
}
