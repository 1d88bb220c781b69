/*
 * Static "about" screen that shows the app version and opens external profile pages. Each resume
 * records a screen view. The goTo* methods take a View, which matches the signature a layout click
 * handler needs, and each passes a fixed URL to goTo. goTo hands that URL to whatever app handles
 * ACTION_VIEW. The up button simply finishes the activity.
 */
package br.com.valsatro.app.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.TNConsts;

public class AboutActivity extends ValsaTroBaseActivity {
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from a browser opened by goTo records another view.
        AnalyticsEvents.sendScreenView(R.string.screen_about);
    }

    @Override
    public void configureView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setTitle(R.string.dashboard_about);

        TextView version = (TextView)findViewById(R.id.text_version);
        // The version text is the localized label plus a fixed literal, e.g. "Version 3.17.19"; it
        // is not read from the package, so it must be edited by hand when the version changes.
        version.setText(getString(R.string.version) + " 3.17.19");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Opens the URI in any app that handles ACTION_VIEW; if no app can handle it, startActivity
     * throws ActivityNotFoundException.
     */
    public void goTo(final String target) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
    }

    /**
     * The View argument is unused; it exists only so the method can serve as a click handler.
     */
    public void goToFacebook(View view){
        goTo("http://www.facebook.com/exampleapp");
    }
    public void goToTwitter(View view){
        goTo("https://twitter.com/exampleapp");
    }
    public void goToInstagram(View view){
        goTo(TNConsts.urlInstagram);
    }
    public void goToPinterest(View view){
        goTo("https://br.pinterest.com/exampleapp/exampleapp/");
    }
    public void goToMV(View view){
        goTo("http://www.partner.example");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
