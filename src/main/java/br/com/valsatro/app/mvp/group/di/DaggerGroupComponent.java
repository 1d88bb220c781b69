/*
 * Supplies a GroupComponent whose inject method has an empty body, so a GroupView passed to it
 * gets no fields set. The builder still requires an ApplicationContext before build succeeds, and
 * the constructor receives that value without storing it.
 */
package br.com.valsatro.app.mvp.group.di;

import br.com.valsatro.app.mvp.di.qualifier.ApplicationContext;
import br.com.valsatro.app.mvp.group.view.GroupView;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerGroupComponent implements GroupComponent {
  private final DaggerGroupComponent groupComponent = this;

  private DaggerGroupComponent(ApplicationContext applicationContextParam) {
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(GroupView view) {
  }

  public static final class Builder {
    private ApplicationContext applicationContext;

    private Builder() {
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder groupModule(GroupModule groupModule) {
      // The module argument is only null-checked and then dropped, so skipping this call changes
      // nothing at build time.
      Preconditions.checkNotNull(groupModule);
      return this;
    }

    public Builder applicationContext(ApplicationContext applicationContext) {
      this.applicationContext = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    public GroupComponent build() {
      // build throws if applicationContext was never set, even though the component built below
      // keeps no reference to it.
      Preconditions.checkBuilderRequirement(applicationContext, ApplicationContext.class);
      return new DaggerGroupComponent(applicationContext);
    }
  }
}
