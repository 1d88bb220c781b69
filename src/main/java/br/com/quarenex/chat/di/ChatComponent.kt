/*
 * Builds the chat screen's injector from the core provisions and the chat data bindings, and fills
 * in ChatActivity.
 */
package br.com.quarenex.chat.di

import br.com.quarenex.chat.ChatActivity
import br.com.quarenex.chat_data.di.ChatDataModule
import br.com.quarenex.core.di.CoreComponent
import dagger.Component

@Component(dependencies = [CoreComponent::class], modules = [ChatDataModule::class])
interface ChatComponent {
    fun inject(activity: ChatActivity)
}
