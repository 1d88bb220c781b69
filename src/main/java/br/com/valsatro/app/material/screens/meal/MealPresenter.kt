package br.com.valsatro.app.material.screens.meal

import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.screens.diary.MealLogDetail
import br.com.valsatro.app.material.screens.diary.MealView
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import br.com.valsatro.app.storage.StorageHandler
import br.com.valsatro.app.util.DateUtils
import br.com.valsatro.app.util.TNUtil
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.io.IOException
import java.util.Date
import javax.inject.Inject

/**
 * The meal log of one day and meal: loads it, saves its comment, picture and place in the feed,
 * removes foods and copies it to another day. Dates are "yyyy-MM-dd".
 */
class MealPresenter @Inject constructor(
    private val view: MealView,
    private val api: MealApi,
    subscriberOn: ThreadExecutor,
    observerOn: PostThreadExecutor
) : BasePresenter(subscriberOn, observerOn) {

    /** Without callbacks the meal log goes to view.setMealItem and a failure to view.displayError. */
    @JvmOverloads
    fun getMealLog(date: String, meal: Int,
                   onLoaded: ((MealLogDetail) -> Unit)? = null, onFailed: (() -> Unit)? = null) {
        execute(api.getMealLog(date, meal))
            .subscribe({ mealLog ->
                if (onLoaded != null) onLoaded(mealLog) else view.setMealItem(mealLog)
            }, { error ->
                if (onFailed != null) onFailed() else view.displayError(error)
            })
            .addTo(disposables())
    }

    /**
     * Uploads the picture to the "meals" storage, then saves the meal log with the picture's URL.
     * Without callbacks the result goes to view.updateMealLog and a failure to view.displayError.
     */
    @JvmOverloads
    fun updatePicture(imageName: String, imageFile: File?, mealLog: MealLogDetail, date: String,
                      onUpdated: ((MealLogDetail) -> Unit)? = null, onFailed: (() -> Unit)? = null) {
        val fail = { error: Throwable -> if (onFailed != null) onFailed() else view.displayError(error) }
        val handler = StorageHandler.get(ValsaTroApplication.context, STORAGE)
        if (handler == null || imageFile == null) {
            fail(IOException("No storage for $imageName"))
            return
        }
        handler.upload(imageName, imageFile) { success ->
            if (!success) {
                fail(IOException("Upload of $imageName failed"))
                return@upload
            }
            mealLog.image = handler.getUrl(imageName)
            execute(api.updateMealLog(date, mealLog.meal, mealLog))
                .subscribe({ response ->
                    if (onUpdated != null) onUpdated(mealLog) else view.updateMealLog(response)
                }, { fail(it) })
                .addTo(disposables())
        }
    }

    fun updateComment(mealLog: MealLogDetail, date: String, meal: Int) = save(mealLog, date, meal)

    fun publishOnFeed(mealLog: MealLogDetail, meal: Int, date: String) {
        mealLog.visibility = PUBLISHED
        save(mealLog, date, meal)
    }

    fun unpublishedOnFeed(mealLog: MealLogDetail, meal: Int, date: String) {
        mealLog.visibility = NOT_PUBLISHED
        save(mealLog, date, meal)
    }

    /** The foods stamped with removedAt are dropped by the server. */
    fun deleteFood(mealLog: MealLogDetail, date: String) = save(mealLog, date, mealLog.meal)

    fun deleteImage(mealLog: MealLogDetail, meal: Int, date: String) {
        mealLog.image = null
        save(mealLog, date, meal)
    }

    fun copyMeal(from: Date, to: Date, meal: Int) {
        execute(api.copyMeal(DateUtils.formatToMySQLDate(from), meal, DateUtils.formatToMySQLDate(to)))
            .subscribe({ diary ->
                view.createMealLog(diary)
                view.displayCopySuccess(TNUtil.dateFormatLocaleUser(to))
            }, { view.displayError(it) })
            .addTo(disposables())
    }

    private fun save(mealLog: MealLogDetail, date: String, meal: Int) {
        execute(api.updateMealLog(date, meal, mealLog))
            .subscribe({ view.updateMealLog(it) }, { view.displayError(it) })
            .addTo(disposables())
    }

    private companion object {
        const val STORAGE = "meals"
        /** MealLogDetail.visibility: 0 is shown in the feed, 1 is not. */
        const val PUBLISHED = 0
        const val NOT_PUBLISHED = 1
    }
}
