/*
 * Supplies ChatRepository by routing a ChatRepositoryImpl from its provider through
 * ChatDataModule.provideChatRepository. Construction only stores the module and provider, and
 * get() does the work. The static provideChatRepository can also be called directly with an
 * implementation already in hand.
 */
package br.com.quarenex.chat_data.di;

import br.com.quarenex.chat_data.ChatRepository;
import br.com.quarenex.chat_data.ChatRepositoryImpl;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ChatDataModule_ProvideChatRepositoryFactory implements Factory<ChatRepository> {
  private final ChatDataModule module;

  private final Provider<ChatRepositoryImpl> repositoryProvider;

  public ChatDataModule_ProvideChatRepositoryFactory(ChatDataModule module,
      Provider<ChatRepositoryImpl> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatRepository get() {
    // The implementation is requested anew from the provider on every call.
    return provideChatRepository(module, repositoryProvider.get());
  }

  public static ChatDataModule_ProvideChatRepositoryFactory create(ChatDataModule module,
      Provider<ChatRepositoryImpl> repositoryProvider) {
    return new ChatDataModule_ProvideChatRepositoryFactory(module, repositoryProvider);
  }

  public static ChatRepository provideChatRepository(ChatDataModule module,
      ChatRepositoryImpl repository) {
    // Throws NullPointerException when the module returns null, so a null ChatRepository is not
    // handed out.
    return Preconditions.checkNotNullFromProvides(module.provideChatRepository(repository));
  }
}
