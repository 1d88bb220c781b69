package br.com.valsatro.app.util;

/** Told when a piece of work has failed. */
public interface FailCallback {
    void onFail();
}
