package br.com.valsatro.app.mvp.group.repository

/**
 * The groups of the backend, handed to GroupPresenter.
 */
class GroupRepository
