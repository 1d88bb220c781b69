package br.com.valsatro.app.material.screens.food

import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import javax.inject.Inject

/**
 * Presenter over BarCodeApi, as BarCodePresenter_Factory builds it.
 */
class BarCodePresenter @Inject constructor(
    private val api: BarCodeApi,
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor
) : BasePresenter(subscriberOn, observerOn)
