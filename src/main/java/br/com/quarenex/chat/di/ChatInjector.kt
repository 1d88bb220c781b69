/*
 * Builds one Dagger chat component from the core component and injects ChatActivity through it, so
 * initialise must run before inject.
 */
package br.com.quarenex.chat.di

import br.com.quarenex.chat.ChatActivity
import br.com.quarenex.chat_data.di.ChatDataModule
import br.com.quarenex.core.di.CoreInjector

object ChatInjector {

    lateinit var component: ChatComponent

    fun initialise() {
        component = DaggerChatComponent.builder()
            .coreComponent(CoreInjector.coreComponent)
            .chatDataModule(ChatDataModule())
            .build()
    }

    fun inject(chatActivity: ChatActivity) {
        // The component is lateinit, so calling this before initialise throws
        // UninitializedPropertyAccessException.
        component.inject(chatActivity)
    }
}
