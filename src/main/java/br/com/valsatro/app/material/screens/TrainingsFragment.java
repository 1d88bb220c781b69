/*
 * Shows the trainings list inside MainDrawerActivity using GenericListFragment. open() starts the
 * drawer activity with extras that name this fragment. onCreateView sets the toolbar back title
 * before the base class builds the view. readIntentExtras writes the list settings into the intent
 * it is given: the card layout, the "training" renderer, the title, the "trainings" path, the
 * empty and error texts, and paging off.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.GenericListFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;

/**
 * The trainings (GET trainings), one card each through TrainingRenderer; a card opens its days.
 */
public class TrainingsFragment extends GenericListFragment {

    /**
     * "fragment_key" tells MainDrawerActivity which fragment to show, by class name.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "TrainingsFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_trainings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Before the fragment is attached there is no activity, so the title is skipped. Once
        // attached, the host must be a MainDrawerActivity or the cast throws.
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.menu_label_trainings));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        // Every getActivity() call below assumes the fragment is attached. paginate false asks for
        // the whole list in one page.
        intent.putExtra("layout", R.layout.card_training);
        intent.putExtra("render", "training");
        intent.putExtra("titleScreen", getActivity().getString(R.string.menu_label_trainings));
        intent.putExtra("webViewUrl", "trainings");
        intent.putExtra("text_empty", getActivity().getString(R.string.no_trainings_available));
        intent.putExtra("text_error", getActivity().getString(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again));
        intent.putExtra("paginate", false);
    }
}
