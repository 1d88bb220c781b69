/*
 * Filters the fragment's full exercise list by a case-insensitive substring match on the
 * description and pushes the matches to updateList. Typing is debounced through a Handler and
 * SearchRunnable, which reads the latest text from search; submitting filters at once.
 */
package br.com.valsatro.app.material.screens;

import android.os.Handler;

import androidx.appcompat.widget.SearchView;

import br.com.valsatro.app.material.screens.diary.ExerciseItemApi;

import java.util.ArrayList;
import java.util.List;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ExercisesAddFragment fragment;
    Handler handler;
    private Runnable runnable;
    String search;

    SearchQueryListener(ExercisesAddFragment fragment) {
        this.fragment = fragment;
        // A Handler made with no arguments binds to the creating thread's looper; here that is the
        // main thread, so the search touches views safely.
        handler = new Handler();
        search = "";
        runnable = new SearchRunnable(this);
    }


    /**
     * An empty query matches every description, because contains("") is true, which restores the
     * full list.
     */
    final void search(String newText) {
        List<ExerciseItemApi> exerciseList = new ArrayList<>();
        for (int i = 0, size = fragment.exerciseItemApiList.size(); i < size; i++) {
            if (fragment.exerciseItemApiList.get(i).getDescription().toLowerCase()
                    .contains(newText.toLowerCase())) {
                exerciseList.add(fragment.exerciseItemApiList.get(i));
            }
        }
        fragment.updateList(exerciseList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        search = newText;
        // Debounce typing: search only after 300 ms without changes
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 300);
        return false;
    }
}
