package br.com.valsatro.app.mvp.presentation.menu_more.myProfile.repository

import br.com.valsatro.app.api.ClientAPI
import br.com.valsatro.app.api.model.ProfileApi
import br.com.valsatro.app.model.Profile
import com.google.gson.internal.LinkedTreeMap
import com.squareup.picasso.Callback
import io.reactivex.Single
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The signed-in user's profile on the backend (GET users/me; saved the way Profile syncs itself,
 * PUT users/<id>) and the upload of the photo the user cropped into Profile.imageFile.
 */
class MyProfileRepository {

    fun fetchUserInfo(): Single<ProfileApi> = Single.fromCallable { ClientAPI.getProtocolUpThrows().getProfile() }

    fun updateUserInfo(userData: ProfileApi): Single<LinkedTreeMap<*, *>> = Single.create { emitter ->
        ClientAPI.getProtocol().putModel(Profile.getProfile().route, userData.id, userData,
            object : retrofit.Callback<LinkedTreeMap<*, *>> {
                override fun success(result: LinkedTreeMap<*, *>?, response: Response) =
                    emitter.onSuccess(result ?: LinkedTreeMap<Any, Any>())

                override fun failure(error: RetrofitError) = emitter.onError(error)
            })
    }

    fun image(callback: Callback) = Profile.getProfile().uploadImage(callback)
}
