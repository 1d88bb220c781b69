package br.com.quarenex.chat_data.api

import android.content.Context
import br.com.quarenex.base_api.BaseAPI
import br.com.quarenex.chat_data.model.request.ChatState
import br.com.quarenex.chat_data.model.request.LoginMessageResponse
import javax.inject.Inject
import retrofit2.http.Body
import retrofit2.http.POST

interface ChatService {
    /** Sends the chat so far; the answer holds the next messages and the answer asked. */
    @POST("/chat.post")
    suspend fun postChat(@Body state: ChatState?): LoginMessageResponse
}

class ChatAPI @Inject constructor(context: Context) : BaseAPI(context) {
    private val chatService: ChatService by lazy { mount().create(ChatService::class.java) }

    fun getService(): ChatService = chatService
}
