/*
 * Posts the chat state through the API service and wraps the reply in a CdiResource, so exceptions
 * from the call come back as error results instead of being thrown.
 */
package br.com.quarenex.chat_data

import br.com.quarenex.base_api.CdiResource
import br.com.quarenex.chat_data.api.ChatAPI
import br.com.quarenex.chat_data.model.request.ChatState
import br.com.quarenex.chat_data.model.request.LoginMessageResponse
import javax.inject.Inject

class ChatRepositoryImpl @Inject constructor(
    private val api: ChatAPI
): ChatRepository {
    override suspend fun postChat(data: ChatState?): CdiResource<LoginMessageResponse> {
        return try {
            val response = api.getService().postChat(data)
            if(response.success){
                CdiResource.success(response)
            } else {
                // The message is null when an unsuccessful reply has no error object.
                CdiResource.error(response.error?.message)
            }
        }catch (exception: Exception){
            CdiResource.error(exception)
        }
    }
}
