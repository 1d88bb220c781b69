/*
 * Binds ChatRepositoryImpl as the ChatRepository and returns the same instance it receives.
 */
package br.com.quarenex.chat_data.di

import br.com.quarenex.chat_data.ChatRepository
import br.com.quarenex.chat_data.ChatRepositoryImpl
import dagger.Module
import dagger.Provides

@Module
class ChatDataModule {
    @Provides
    fun provideChatRepository(repository: ChatRepositoryImpl): ChatRepository = repository
}
