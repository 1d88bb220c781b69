package br.com.valsatro.app.mvp.group.di

import br.com.valsatro.app.mvp.di.qualifier.ApplicationContext
import br.com.valsatro.app.mvp.group.view.GroupView
import dagger.Component

/**
 * Depends on ApplicationContext, with GroupModule; injects the group screen.
 */
@Component(dependencies = arrayOf(ApplicationContext::class), modules = arrayOf(GroupModule::class))
interface GroupComponent {
    fun inject(view: GroupView)
}
