package br.com.valsatro.app.model

import java.io.Serializable

data class LoginChatMessage(var type: Int, var message: String, var timestamp: Long) : Serializable {
  companion object {
    val TYPE_TECHNONUTRI = 0
    val TYPE_ANSWER = 1
    val TYPE_EMAIL_FACEBOOK = 2
  }
}
