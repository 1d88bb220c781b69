package br.com.valsatro.app.mvp.di

import io.reactivex.Scheduler

/**
 * The scheduler a presenter delivers its results on.
 */
class PostThreadExecutor(val scheduler: Scheduler)
