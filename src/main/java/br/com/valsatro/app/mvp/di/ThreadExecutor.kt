package br.com.valsatro.app.mvp.di

import io.reactivex.Scheduler

/**
 * The scheduler a presenter subscribes its work on.
 */
class ThreadExecutor(val scheduler: Scheduler)
