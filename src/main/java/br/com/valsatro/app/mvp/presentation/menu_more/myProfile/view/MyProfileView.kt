package br.com.valsatro.app.mvp.presentation.menu_more.myProfile.view

import br.com.valsatro.app.api.model.ProfileApi

/**
 * A screen that shows and edits the user's profile through MyProfilePresenter.
 */
interface MyProfileView {
    fun displayLoading()

    fun hideLoading()

    fun setUserData(userData: ProfileApi)

    fun displayError(errorView: Throwable)

    fun updateImageError()

    fun updateUserImage()
}
