/*
 * Implements ChatComponent. inject builds a ChatAPI on the core context, wraps it in a
 * ChatRepositoryImpl, passes that through ChatDataModule's binding and hands the resulting
 * ChatViewModelFactory to the activity. Nothing is cached, so each inject call builds a new API,
 * repository and factory. The Builder collects the module and the CoreComponent, and coreComponent
 * must be set before build.
 */
package br.com.quarenex.chat.di;

import br.com.quarenex.chat.ChatActivity;
import br.com.quarenex.chat.view_model.ChatViewModelFactory;
import br.com.quarenex.chat_data.ChatRepositoryImpl;
import br.com.quarenex.chat_data.api.ChatAPI;
import br.com.quarenex.chat_data.di.ChatDataModule;
import br.com.quarenex.chat_data.di.ChatDataModule_ProvideChatRepositoryFactory;
import br.com.quarenex.core.di.CoreComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerChatComponent implements ChatComponent {
  private final ChatDataModule chatDataModule;

  private final CoreComponent coreComponent;

  private DaggerChatComponent(ChatDataModule chatDataModuleParam, CoreComponent coreComponentParam) {
    this.chatDataModule = chatDataModuleParam;
    this.coreComponent = coreComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  private ChatViewModelFactory chatViewModelFactory() {
    // Throws NullPointerException at once when the core component hands back a null context.
    ChatAPI api = new ChatAPI(Preconditions.checkNotNullFromComponent(coreComponent.getContext()));
    return new ChatViewModelFactory(ChatDataModule_ProvideChatRepositoryFactory.provideChatRepository(chatDataModule, new ChatRepositoryImpl(api)));
  }

  @Override
  public void inject(ChatActivity activity) {
    activity.vmFactory = chatViewModelFactory();
  }

  public static final class Builder {
    private ChatDataModule chatDataModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    public Builder chatDataModule(ChatDataModule chatDataModule) {
      this.chatDataModule = Preconditions.checkNotNull(chatDataModule);
      return this;
    }

    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    public ChatComponent build() {
      if (chatDataModule == null) {
        // The module is optional: when none was given, a new ChatDataModule is used.
        this.chatDataModule = new ChatDataModule();
      }
      // coreComponent has no default, so build throws IllegalStateException if it was never set.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerChatComponent(chatDataModule, coreComponent);
    }
  }
}
