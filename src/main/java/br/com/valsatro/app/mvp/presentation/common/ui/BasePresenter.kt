package br.com.valsatro.app.mvp.presentation.common.ui

import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Runs each request on the work scheduler and delivers it on the post scheduler; the
 * subscriptions a presenter keeps are released by destroy().
 */
abstract class BasePresenter(private val subscriberOn: ThreadExecutor,
                             private val observerOn: PostThreadExecutor) {

    @JvmField
    protected val compositeDisposable = CompositeDisposable()

    protected fun compositeDisposable() = compositeDisposable

    protected fun disposables() = compositeDisposable

    protected fun <T> execute(single: Single<T>): Single<T> =
        single.subscribeOn(subscriberOn.scheduler).observeOn(observerOn.scheduler)

    open fun destroy() = compositeDisposable.clear()
}
