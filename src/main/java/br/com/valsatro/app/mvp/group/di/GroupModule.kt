package br.com.valsatro.app.mvp.group.di

import dagger.Module

/**
 * Declared on GroupComponent; it provides nothing.
 */
@Module
class GroupModule
