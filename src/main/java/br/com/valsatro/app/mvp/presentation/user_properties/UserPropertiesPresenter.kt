package br.com.valsatro.app.mvp.presentation.user_properties

import br.com.valsatro.app.mvp.data.repository.PlgRepository
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import javax.inject.Inject

/**
 * Presenter of the user's product-led-growth properties, built by its Dagger factory.
 */
class UserPropertiesPresenter @Inject constructor(
    private val plgRepository: PlgRepository,
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor
) : BasePresenter(subscriberOn, observerOn)
