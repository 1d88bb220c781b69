/*
 * Backs the share step of a fasting session: erasing or saving it through the repository and
 * reporting results to ShareFastingView. Pictures follow a chain. updatePicture uploads the file,
 * and only when the upload callback succeeds is the stored URL written into the meal and the diary
 * entry updated through updateDiaryObject.
 */
package br.com.valsatro.app.fasting.presenter

import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.fasting.model.SaveFastingRequest
import br.com.valsatro.app.fasting.repository.FastingHomeRepository
import br.com.valsatro.app.fasting.view.ShareFastingView
import br.com.valsatro.app.material.screens.diary.MealLogDetail
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import br.com.valsatro.app.storage.StorageHandler
import com.squareup.picasso.Callback
import io.reactivex.rxkotlin.addTo
import java.io.File

class ShareFastinglPresenter(subscriberOn: ThreadExecutor,
                             observerOn: PostThreadExecutor,
                             private val view: ShareFastingView,
                             private var fastingRepository: FastingHomeRepository) : BasePresenter(subscriberOn, observerOn) {

    fun eraseFasting() {
        execute(fastingRepository.eraseFasting())
                .subscribe({ response ->
                    view.eraseFasting()

                }, {
                    view.displayApiError(it)
                }).addTo(compositeDisposable)
    }

    fun saveFasting(saveFasting: SaveFastingRequest) {
        execute(fastingRepository.saveFasting(saveFasting))
                .subscribe({ response ->
                    view.savedFasting(response)

                }, {
                    view.displayApiError(it)
                }).addTo(compositeDisposable)
    }

    fun updateDiaryObject(body: MealLogDetail, date: String, currentDate: Int) {
        execute(fastingRepository.updateDiaryObject(body, date, currentDate))
                .subscribe({ },
                        { error ->
                            view.displayApiError(error)

                        }).addTo(compositeDisposable)
    }

    fun updatePicture(imageName: String, imageFile: File?,  mealCurrent: MealLogDetail, date: String) {

        // With no file there is nothing to upload, so the meal image and diary entry stay
        // unchanged and the view hears nothing.
        if (imageFile == null)
            return
        fastingRepository.updatePicture(imageName, imageFile, object : Callback {
            override fun onSuccess() {
                // The URL comes from the "meals" storage handler, keyed by the same imageName used
                // for the upload, so that name must match the uploaded file.
                val handler = StorageHandler.get(ValsaTroApplication.context, "meals")

                mealCurrent.image = handler!!.getUrl(imageName)

                updateDiaryObject(mealCurrent, date, mealCurrent.meal)
            }

            override fun onError(e: Exception?) {
                // A null exception from the Picasso callback is replaced with a new Exception, so
                // displayApiError gets a non-null value on this path.
                view.displayApiError(e ?: Exception())
            }
        })

    }
}
