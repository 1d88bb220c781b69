package br.com.valsatro.app.material.screens.food

import android.content.Context
import br.com.valsatro.app.mvp.presentation.common.ui.SceneModule
import dagger.Module

/**
 * The food list screen's module: only the screen's context, through SceneModule.
 */
@Module
class FoodListModule(context: Context) : SceneModule(context)
