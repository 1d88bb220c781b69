/*
 * Presenter for the group screen: it receives its view and GroupRepository by constructor
 * injection and passes the two schedulers to BasePresenter, whose execute() and destroy() it
 * inherits. It adds no requests of its own.
 */
package br.com.valsatro.app.mvp.group.presenter

import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.group.repository.GroupRepository
import br.com.valsatro.app.mvp.group.view.GroupView
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import javax.inject.Inject

class GroupPresenter @Inject constructor(subscriberOn: ThreadExecutor,
                                         observerOn: PostThreadExecutor,
                                         private val view: GroupView,
                                         private val groupRepository: GroupRepository) : BasePresenter(subscriberOn, observerOn)
