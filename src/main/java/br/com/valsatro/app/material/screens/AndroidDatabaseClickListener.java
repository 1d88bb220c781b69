/*
 * A click listener that opens the AndroidDatabaseManager activity from the fragment held in its
 * field; that field must be set before any click.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.view.View;

import br.com.valsatro.app.model.AndroidDatabaseManager;

class AndroidDatabaseClickListener implements View.OnClickListener {
    SettingsFragment fragment;
    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), AndroidDatabaseManager.class));
    }
}
