/*
 * Runs a search with the listener's latest text once the debounced query change fires.
 */
package br.com.valsatro.app.material.base;

class SearchRunnable implements Runnable {

    final SearchQueryListener listener;

    SearchRunnable(SearchQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.search(listener.search);
    }
}
