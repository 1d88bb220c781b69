package br.com.valsatro.app.mvp.diary.model

import java.io.Serializable

/**
 * The diary's meal recommendations, as DiaryView receives them.
 */
class DiarySuggestionResponse : Serializable
