/*
 * Dagger module holding the Application passed to its constructor. DaggerApplicationComponent
 * calls its executor, context and preference methods. None of its methods is scoped, so each
 * request runs the method again.
 */
package br.com.valsatro.app.mvp.di.module

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import br.com.valsatro.app.mvp.data.database.DataBaseDataSource
import br.com.valsatro.app.mvp.data.database.OrmanDataBaseDataSource
import br.com.valsatro.app.mvp.data.file_system.FileSystemDataSource
import br.com.valsatro.app.mvp.data.network.api.RecipeApi
import br.com.valsatro.app.mvp.data.network.api.SuggestionApi
import br.com.valsatro.app.mvp.data.repository.FoodSearchRepository
import br.com.valsatro.app.mvp.data.repository.RecipeRepository
import br.com.valsatro.app.mvp.data.repository.SuggestionRepository
import br.com.valsatro.app.mvp.data.repository.UserRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.di.qualifier.ApplicationContext
import br.com.valsatro.app.util.TNUtil
import dagger.Module
import dagger.Provides
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work runs on the io scheduler and results come back on the main thread; the context is the
 * application and the preferences are the app's own file.
 */
@Module
class ApplicationModule(private val application: Application) {

    /**
     * Each call makes a new ThreadExecutor, though every one wraps the same shared Schedulers.io()
     * pool.
     */
    @Provides
    fun provideThreadExecutor(): ThreadExecutor = ThreadExecutor(Schedulers.io())

    /**
     * AndroidSchedulers.mainThread() delivers to the Android main looper, so view callbacks run on
     * the thread the UI toolkit requires.
     */
    @Provides
    fun providePostThreadExecutor(): PostThreadExecutor = PostThreadExecutor(AndroidSchedulers.mainThread())

    /**
     * Same Application object as provideApplicationContext below; the qualifier only lets
     * injection sites ask for it explicitly.
     */
    @Provides
    fun provideContext(): Context = application

    /**
     * RecipeRepository's constructor requests this qualified binding.
     */
    @Provides
    @ApplicationContext
    fun provideApplicationContext(): Context = application

    /**
     * Private mode keeps the file to this app. Android caches one SharedPreferences object per
     * file name, so separate provisions share the same in-memory state.
     */
    @Provides
    fun provideSharedPreferences(): SharedPreferences =
        application.getSharedPreferences(TNUtil.PREFS_NAME, Context.MODE_PRIVATE)

    @Provides
    fun provideDataBaseDataSource(dataBaseDataSource: DataBaseDataSource) = dataBaseDataSource

    @Provides
    fun provideFileSystemDataSource(fileSystemDataSource: FileSystemDataSource) = fileSystemDataSource

    @Provides
    fun provideFoodSearchRepository(foodSearchRepository: FoodSearchRepository) = foodSearchRepository

    @Provides
    fun provideOrmanDataBaseDataSource(database: OrmanDataBaseDataSource) = database

    @Provides
    fun provideRecipeDetailApi(api: RecipeApi) = api

    @Provides
    fun provideRecipeRepository(recipeRepository: RecipeRepository) = recipeRepository

    @Provides
    fun provideSuggestionApi(api: SuggestionApi) = api

    @Provides
    fun provideSuggestionRepository(repository: SuggestionRepository) = repository

    @Provides
    fun provideUserRepository(userRepository: UserRepository) = userRepository
}
