package br.com.valsatro.app.model

import android.annotation.SuppressLint
import android.content.Context

import br.com.quarenex.auth.Auth
import br.com.valsatro.app.ValsaTroApplication
import br.com.valsatro.app.material.analytics.Analytics
import br.com.valsatro.app.mvp.extensions.dcr8

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

import java.util.Calendar
import java.util.Date

import timber.log.Timber

object InstanceHelper {

  private val sharedKey = "INSTANCE_HELPER"
  private val lastShowedKey = "LAST_SHOWED_KEY"
  private val lastForegroundShowedKey = "LAST_FOREGROUND_SHOWED_KEY"
  private val alreadyTriggeredKey = "ALREADY_TRIGGERED_KEY"
  private val openReviewKey = "OPEN_REVIEW_KEY"
  private val daysKey = "DAYS_KEY"

  private val decryptKey = "UjXn2r5u8x/A?D(G"
  private var cachedAdrS28: String? = null
  private var cachedAdrK41: String? = null

  private var _openReview: Boolean? = null
  private var _lastShowedLong: Long? = null
  private var _lastForegroundShowedLong: Long? = null
  private var _alreadyTriggered: Boolean? = null
  private var _daysInARow: Int? = null

  private fun getOpenReviewFromCache(): Boolean {
    return ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE).getBoolean(openReviewKey, false)
  }

  private fun getDaysInARowFromCache(): Int {
    return ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE).getInt(daysKey, 1)
  }

  private fun getLastForegroundShowedFromCache(): Long {
    return ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE).getLong(lastForegroundShowedKey, Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis)
  }

  private fun getLastForegroundShowedLong(): Long = _lastForegroundShowedLong ?: getLastForegroundShowedFromCache()

  private fun getLastShowedFromCache(): Long {
    return ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE).getLong(lastShowedKey, Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis)
  }

  private fun getAlreadyTriggeredFromCache(): Boolean {
    return ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE).getBoolean(alreadyTriggeredKey, false)
  }

  private fun setAlreadyTriggeredToCache(value: Boolean) {
    _alreadyTriggered = value
    ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(alreadyTriggeredKey, value)
        .apply()
  }

  private fun setDaysInARowToCache(value: Int) {
    _daysInARow = value
    ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
        .edit()
        .putInt(daysKey, value)
        .apply()
  }

  private fun setLastForegroundShowedToCache(value: Long) {
    _lastForegroundShowedLong = value
    ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
        .edit()
        .putLong(lastForegroundShowedKey, value)
        .apply()
  }

  private fun setLastShowedToCache(value: Long) {
    _lastShowedLong = value
    ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
        .edit()
        .putLong(lastShowedKey, value)
        .apply()
  }

  private fun getLastShowedLong(): Long = _lastShowedLong ?: getLastShowedFromCache()

  private fun getAlreadyTriggered(): Boolean = _alreadyTriggered ?: getAlreadyTriggeredFromCache()

  private fun onceADay(lastMillis: Long): Boolean {
    return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().apply { timeInMillis = lastMillis }.get(Calendar.DAY_OF_YEAR)
  }

  private fun setLastForegroundShowedLong(value: Long) {
    if (_lastForegroundShowedLong == null ||_lastForegroundShowedLong != value) {
      Timber.tag(sharedKey).d("set lastForegroundShowedLong to $value")
      setLastForegroundShowedToCache(value)
    }
  }

  private fun setLastShowedLong(value: Long) {
    if (_lastShowedLong == null || _lastShowedLong != value) {
      Timber.tag(sharedKey).d("set lastShowedLong to $value")
      setLastShowedToCache(value)
    }
  }

  private fun setAlreadyTriggered(value: Boolean) {
    if (_alreadyTriggered != value) {
      Timber.tag(sharedKey).d("set alreadyTriggered to $value")
      setAlreadyTriggeredToCache(value)
    }
  }

  fun getDaysInARow(): Int = _daysInARow ?: getDaysInARowFromCache()

  fun setDaysInARow(value: Int) {
    if (_daysInARow == null || _daysInARow != value) {
      Timber.tag(sharedKey).d("set daysInARow to $value")
      setDaysInARowToCache(value)
    }
  }

  fun getOpenReview(): Boolean = _openReview ?: getOpenReviewFromCache()

  fun setOpenReview(value: Boolean) {
    _openReview = value
    ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
        .edit()
        .putBoolean(openReviewKey, value)
        .apply()
  }

  @SuppressLint("ApplySharedPref")
  fun clear() {
    ValsaTroApplication.component.context().getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
        .edit()
        .remove(lastForegroundShowedKey)
        .remove(alreadyTriggeredKey)
        .remove(lastShowedKey)
        .commit()
    _lastForegroundShowedLong = null
    _alreadyTriggered = null
    _lastShowedLong = null
  }

  fun getAdrS28(): String {
    val cached = cachedAdrS28

    return if (cached != null) {
      cached
    } else {
      val decryptedKey = ("" +
          "" +
          "").dcr8(decryptKey)
      cachedAdrS28 = decryptedKey
      decryptedKey
    }
  }

  fun getAdrK41(): String {
    val cached = cachedAdrK41

    return if (cached != null) {
      cached
    } else {
      val decryptedKey = ("" +
          "").dcr8(decryptKey)
      cachedAdrK41 = decryptedKey
      decryptedKey
    }
  }

  fun shouldOpenReview(onPositive: () -> Unit) {
    if (getOpenReview()) {
      setOpenReview(false)
      onPositive()
    }
  }

  fun shouldOpenForeground(): Boolean {
    var shouldOpen = false
    if (onceADay(getLastForegroundShowedLong())) {
      Timber.tag("TESTFORE").d("shouldOpenForeground set to TRUE")
      setLastForegroundShowedLong(System.currentTimeMillis())
      shouldOpen = true
    } else {
      Timber.tag("TESTFORE").d("shouldOpenForeground? FALSE")
    }

    return shouldOpen
  }

  fun shouldShowSupportChat(onPositive: () -> Unit, onNegative: () -> Unit) {
    if (Auth.getFeatures()?.contains("ft_support_chat") == true && FirebaseRemoteConfig.getInstance().getBoolean("consultant_chat")) {
      onPositive()
    } else {
      onNegative()
    }
  }

  fun shouldShowNutritionalChat(onPositive: () -> Unit, onNegative: () -> Unit) {
    if (Auth.getFeatures()?.contains("ft_nutritional_chat") == true) {
      onPositive()
    } else {
      onNegative()
    }
  }

  fun shouldShowTrainerChat(onPositive: () -> Unit, onNegative: () -> Unit) {
    if (FirebaseRemoteConfig.getInstance().getBoolean("personal_chat") && Auth.getFeatures()?.contains("ft_trainer_chat") == true) {
      onPositive()
    } else {
      onNegative()
    }
  }

  fun shouldUseChatbotBuilder(onPositive: () -> Unit, onNegative: () -> Unit) {
    if (FirebaseRemoteConfig.getInstance().getBoolean("use_chatbot_build_onboarding")) {
      onPositive()
    } else {
      onNegative()
    }
  }

  fun shouldTriggerDaysInARow(onPositive: (DaysTriggerModel) -> Unit) {
    val daysTriggerModel = Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("days_in_a_row_trigger") ?: "", DaysTriggerModel::class.java)

    Analytics.customEvent(event = "days_triggered_check")
    daysTriggerModel?.also { model ->
      if (model.overwrite == true) {
        setAlreadyTriggered(false)
      }
      model.days?.also { days ->
        Timber.tag(sharedKey).d("daysInARow = ${getDaysInARow()} and trigger = $days | already triggered? = ${getAlreadyTriggered()} | OAD? = ${onceADay(getLastShowedLong())} last viewed = ${Date(getLastShowedLong())}")
        Analytics.customEvent(event = "days_triggered_${getDaysInARow()}_to_$days")
        if (getDaysInARow() >= days && !getAlreadyTriggered() && onceADay(getLastShowedLong())) {
          setLastShowedLong(System.currentTimeMillis())
          setAlreadyTriggered(true)
          Timber.tag(sharedKey).d("TRIGGERED!")
          onPositive(model)
        }
      }
    }
  }

  fun shouldShowEbooksMoreMenu(
      onPositive: (MoreMenuModel) -> Unit,
      onNegative: () -> Unit
  ) {
    FirebaseRemoteConfig.getInstance().getString("ebooks_more_menu")?.let { value ->
      Gson().fromJson(value, MoreMenuModel::class.java)?.let { model ->
        onPositive(model)
      }
    } ?: onNegative()
  }
}
