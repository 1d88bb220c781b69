package br.com.valsatro.app.material.base;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;

/**
 * Triggers searches from the SearchView. Typing is delayed, while submitting searches at once.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final GenericListFragment fragment;
    Handler handler;
    private Runnable runnable;
    String search;

    SearchQueryListener(GenericListFragment fragment) {
        this.fragment = fragment;
        this.handler = new Handler();
        search = "";
        runnable = new SearchRunnable(this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Debounce typing: search 500 ms after the last change
        search = newText;
        // Any pending search is dropped, so only the last text within 500 ms is searched.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 500);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return false;
    }

    /**
     * An empty query loads the bare searchUrl. Otherwise the query is URL-encoded and appended, as in
     * searchUrl "…q=" plus "rice".
     */
    final void search(String query) {
        if (TextUtils.isEmpty(query)) {
            fragment.changeUrl(fragment.searchUrl);
        } else {
            fragment.changeUrl(fragment.searchUrl + Uri.encode(query));
        }
    }

}
