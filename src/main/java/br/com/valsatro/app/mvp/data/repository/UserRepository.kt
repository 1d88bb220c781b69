/*
 * Repository for the signed-in profile. getProfile defers Profile.getProfile into
 * Single.fromCallable, so the read happens on each subscription, on the subscribing scheduler. The
 * session preferences and context are only held.
 */
package br.com.valsatro.app.mvp.data.repository

import android.content.Context
import br.com.valsatro.app.model.Profile
import br.com.valsatro.app.mvp.data.preferences.SessionPreferencesDataSource
import io.reactivex.Single
import javax.inject.Inject

class UserRepository @Inject constructor(
    private val sessionPreferencesDataSource: SessionPreferencesDataSource,
    context: Context
) : BaseRepository(context) {

    /** The signed-in user (weight, energy recommendation ...), read on subscription. */
    fun getProfile(): Single<Profile> = Single.fromCallable { Profile.getProfile() }
}
