package br.com.valsatro.app.util;

/** Told when a piece of work has finished. */
public interface Callback {
    void onComplete();
}
