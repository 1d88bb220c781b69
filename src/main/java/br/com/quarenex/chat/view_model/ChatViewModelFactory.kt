/*
 * Gives ViewModelProvider ChatViewModel instances built with the injected ChatRepository; any
 * other requested class is rejected.
 */
package br.com.quarenex.chat.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.quarenex.chat_data.ChatRepository
import javax.inject.Inject

class ChatViewModelFactory @Inject constructor(
    private val chatRepository: ChatRepository
): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Throws IllegalArgumentException unless modelClass is ChatViewModel or one of its
        // supertypes.
        require(modelClass.isAssignableFrom(ChatViewModel::class.java)) { "ViewModel not found" }
        return ChatViewModel(chatRepository) as T
    }
}
