package br.com.quarenex.chat_data.model.request

import br.com.quarenex.base_api.model.BaseResponse
import br.com.quarenex.base_api.model.RequestError

/**
 * The chat's next turn: the messages to show and the answer asked, none when the chat is over.
 */
class LoginMessageResponse(
    val messages: List<String>?,
    val input: ChatInput?,
    success: Boolean,
    error: RequestError?
) : BaseResponse(success, error)

/**
 * The answer asked: its key, the kind of field (a LoginChatEditText.ChatInputType name), the
 * keyboard for a text field, and the mask, suffix and hint of the field.
 */
class ChatInput(
    val key: String,
    val type: String?,
    val keyboard: String?,
    val mask: String?,
    val suffix: String?,
    val hint: String?
)
