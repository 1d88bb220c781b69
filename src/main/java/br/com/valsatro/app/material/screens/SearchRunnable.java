/*
 * Posted by SearchQueryListener's handler; it filters with the latest stored query once the
 * debounce delay ends.
 */
package br.com.valsatro.app.material.screens;

class SearchRunnable implements java.lang.Runnable {

    final SearchQueryListener listener;

    SearchRunnable(SearchQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.search(listener.search);
    }
}
