package br.com.valsatro.app.mvp.data.file_system

import javax.inject.Inject

/**
 * The device's files, bound by ApplicationModule; no caller reads from it yet.
 */
class FileSystemDataSource @Inject constructor()
