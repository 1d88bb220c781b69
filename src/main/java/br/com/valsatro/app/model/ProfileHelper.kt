package br.com.valsatro.app.model

import br.com.valsatro.app.api.model.ProfileApi

object ProfileHelper {

  fun getProfile(): Profile {
    val newProfile = Profile()
    ProfilePreferences.get().clone(newProfile)
    return newProfile
  }

  fun updateProfile(profile: Profile) {
    ProfilePreferences.update(profile.objectApi as ProfileApi)
  }

  fun clear() {
    ProfilePreferences.clear()
  }
}
