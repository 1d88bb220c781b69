package br.com.valsatro.app.mvp.presentation.suggestion

/**
 * What a card button asks: add its meal to the diary, load another suggestion, or add every meal.
 */
enum class PostAction {
    ADD, LOAD, ADD_ALL
}
