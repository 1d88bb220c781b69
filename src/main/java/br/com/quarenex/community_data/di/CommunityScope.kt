package br.com.quarenex.community_data.di

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Scope annotation to tag [javax.inject.Inject]-constructed types that will
 * have a scope limited to the application's community scope.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class CommunityScope
