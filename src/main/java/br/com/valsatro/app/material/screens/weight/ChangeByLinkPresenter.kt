/*
 * Sends diary and diet change requests through ChangeByLinkRepository and reports each outcome to
 * ChangeByLinkView. BasePresenter.execute wraps every request using the executors passed to the
 * constructor, and each subscription is added to the presenter's disposables.
 */
package br.com.valsatro.app.material.screens.weight

import br.com.valsatro.app.material.screens.diary.ChangeByLinkView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import io.reactivex.rxkotlin.addTo
import java.util.HashMap

class ChangeByLinkPresenter constructor(
        subscriberOn: ThreadExecutor,
        observerOn: PostThreadExecutor,
        val view: ChangeByLinkView,
        var changeByLinkRepository: ChangeByLinkRepository
) : BasePresenter(subscriberOn, observerOn) {

    fun addToDiary(body: HashMap<String, String>){
        execute(changeByLinkRepository.addToDiary(body))
                .subscribe(
                        { it ->
                            if (it.success){
                                view.addToDiarySuccess()
                            }else{
                                view.displayError(Throwable(it.message ?: "error"), "add_to_diary")
                            }
                        },
                        { throwable -> view.displayError(throwable, "add_to_diary") }
                )
                .addTo(disposables())
    }

    fun changeDiet(body: HashMap<String, String>){
        execute(changeByLinkRepository.changeDiet(body))
                .subscribe(
                        {
                            // The diet response goes to the view with no success check, so only a
                            // thrown error is reported, tagged "set_diet".
                            view.changeDietSuccessResponse(it)
                        },
                        { throwable -> view.displayError(throwable, "set_diet") }
                )
                .addTo(disposables())
    }
}
