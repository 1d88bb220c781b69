package br.com.valsatro.app.mvp.presentation.update_offline

import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * Sends the diary kept on the device to the server once; a success marks it synced, so later
 * starts no longer go through this screen.
 */
class UpdateOfflinePresenter @Inject constructor(
    private val repository: UpdateOfflineRepository,
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor
) : BasePresenter(subscriberOn, observerOn) {

    fun fetchAndUpdateLocalData(onSuccess: () -> Unit, onError: (String) -> Unit) {
        execute(repository.fetchLocalDataAndSendToServer()).subscribe(
            { response ->
                if (response.success) {
                    UpdateOfflineDataPreferences.alreadySynced = true
                    onSuccess()
                } else {
                    onError(response.message ?: "")
                }
            },
            { onError(it.message ?: "") }
        ).addTo(disposables())
    }
}
