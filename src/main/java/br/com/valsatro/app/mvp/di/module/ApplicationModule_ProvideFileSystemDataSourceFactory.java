/*
 * Supplies FileSystemDataSource values. get() fetches one from the wrapped provider, hands it to
 * ApplicationModule.provideFileSystemDataSource and returns the result. The module and the
 * provider are fixed at construction and never reassigned.
 */
package br.com.valsatro.app.mvp.di.module;

import br.com.valsatro.app.mvp.data.file_system.FileSystemDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApplicationModule_ProvideFileSystemDataSourceFactory implements Factory<FileSystemDataSource> {
  private final ApplicationModule module;

  private final Provider<FileSystemDataSource> fileSystemDataSourceProvider;

  public ApplicationModule_ProvideFileSystemDataSourceFactory(ApplicationModule module,
      Provider<FileSystemDataSource> fileSystemDataSourceProvider) {
    this.module = module;
    this.fileSystemDataSourceProvider = fileSystemDataSourceProvider;
  }

  @Override
  public FileSystemDataSource get() {
    return provideFileSystemDataSource(module, fileSystemDataSourceProvider.get());
  }

  public static ApplicationModule_ProvideFileSystemDataSourceFactory create(ApplicationModule module,
      Provider<FileSystemDataSource> fileSystemDataSourceProvider) {
    // Equivalent to the public constructor. Neither checks its arguments, so a null module or a
    // null provider fails only on the first get().
    return new ApplicationModule_ProvideFileSystemDataSourceFactory(module, fileSystemDataSourceProvider);
  }

  public static FileSystemDataSource provideFileSystemDataSource(ApplicationModule instance,
      FileSystemDataSource fileSystemDataSource) {
    // Callable without a factory instance when the caller already holds the data source. A null
    // result from the module raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFileSystemDataSource(fileSystemDataSource));
  }
}
