package br.com.valsatro.app.mvp.presentation.common.mapper

/**
 * Maps a data model M to the view model VM a screen shows.
 */
abstract class ViewModelMapper<VM, M> {
    abstract fun map(model: M?): VM
}
