/*
 * Drives the profile screen. Each public method shows loading on the view, runs a repository call,
 * and sends either the result or the error back to the view. Loading the profile also copies its
 * features, auth token and subscriber flag into the shared Auth object, and its days-in-a-row
 * count into InstanceHelper. Calls chain in a fixed order: an image upload leads to a profile
 * update, which leads to a fresh profile fetch. Every subscription is added to the base
 * presenter's disposables.
 */
package br.com.valsatro.app.mvp.presentation.menu_more.myProfile.presenter

import br.com.quarenex.auth.Auth
import br.com.valsatro.app.api.model.ProfileApi
import br.com.valsatro.app.model.InstanceHelper
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.di.PostThreadExecutor
import br.com.valsatro.app.mvp.di.ThreadExecutor
import br.com.valsatro.app.mvp.presentation.common.ui.BasePresenter
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.repository.MyProfileRepository
import br.com.valsatro.app.mvp.presentation.menu_more.myProfile.view.MyProfileView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

class MyProfilePresenter constructor(
    subscriberOn: ThreadExecutor, observerOn: PostThreadExecutor,
    private val view: MyProfileView,
    private var myProfileRepository: MyProfileRepository
) : BasePresenter(subscriberOn, observerOn) {

    fun findUserDetail() {
        view.displayLoading()
        execute(myProfileRepository.fetchUserInfo()).subscribe(
            { result ->
                result.features?.let {
                    // A null features list or null token leaves the earlier Auth value in place,
                    // but subscriber below is assigned even when it is null.
                    Auth.features = it
                }
                result.quarenexAuthToken?.let {
                    Auth.auth = it
                }

                Timber.tag("substag").d("profile presenter ${result.subscriber}")
                Auth.subscriber = result.subscriber

                InstanceHelper.setDaysInARow(result.daysInARow)
                view.setUserData(result)
            },
            { error -> view.displayError(errorView = error) }
        ).addTo(disposables())
    }

    /**
     * The update result is ignored on success. The profile is fetched again instead, so the view's
     * final data comes from findUserDetail.
     */
    fun updateProfile(userData: ProfileApi) {
        view.displayLoading()
        execute(myProfileRepository.updateUserInfo(userData)).subscribe(
            { result ->
                findUserDetail()
            },
            { error -> view.displayError(errorView = error) }
        ).addTo(disposables())
    }

    fun uploadImage(userData: ProfileApi) {
        view.displayLoading()
        // Clears Picasso's cached entries for the old picture under all three keys so the new
        // image is loaded again. Reading imageFile throws if that field is null.
        Picasso.get().invalidate(Profile.getProfile().imageName)
        Picasso.get().invalidate(Profile.getProfile().profileImage())
        Picasso.get().invalidate(Profile.getProfile().imageFile!!)
        myProfileRepository.image(object : Callback {
            override fun onSuccess() {
                // Marks the payload as carrying an image before moving on to updateProfile.
                userData.image = true

                updateProfile(userData)
            }

            override fun onError(e: Exception?) {
                view.displayError(Throwable(message = e?.message))
            }
        })
    }
}
