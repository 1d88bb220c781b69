package br.com.valsatro.app.mvp.group.view

/**
 * The group screen as GroupPresenter and GroupComponent know it.
 */
interface GroupView
