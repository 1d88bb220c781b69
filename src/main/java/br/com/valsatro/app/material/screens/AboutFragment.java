/*
 * Shows the about screen inside MainDrawerActivity. open starts that activity with fragment_key
 * AboutFragment, and onCreateView inflates the layout, sets the toolbar and action bar titles,
 * prints the version and wires the social buttons. Those buttons open their links through an
 * ACTION_VIEW intent. Repeated taps on the version text trigger fast login. The toolbar home item
 * finishes the hosting activity, and each resume reports a screen view.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.TNConsts;
import br.com.valsatro.app.util.FastLoadingShared;

public class AboutFragment extends ScreenFragment {

    /**
     * Tap count on the version label. It lives as long as this fragment instance and is never
     * reset.
     */
    private int val = 0;

    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "AboutFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    /**
     * Hands the URI to whichever app handles ACTION_VIEW for it, such as a browser.
     */
    public void goTo(final String target) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
    }

    public void goToFacebook(View v) {
        goTo("http://www.facebook.com/exampleapp");
    }

    public void goToInstagram(View v) {
        goTo(TNConsts.urlInstagram);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Analytics.INSTANCE.customEvent("About Viewed");

        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(getScreenId()));

        // Lets vector drawables from resources load on older platform versions, and is set before
        // the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        View v = inflater.inflate(R.layout.activity_about, container, false);

        ((TextView)v.findViewById(R.id.text_version)).setText(getString(R.string.version)+" 4.9.19");

        // Tapping the version five times enables fast login
        v.findViewById(R.id.text_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                val++;
                // Equality rather than >= means only the fifth tap enables fast login. Later taps
                // push the count past 5 and do nothing more.
                if(val == 5) {
                    FastLoadingShared.Static.enableFastLogin(getContext());
                }
            }
        });
        ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
        if(actionBar != null)
            actionBar.setTitle(getScreenId());
        v.findViewById(R.id.about_btn_social_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFacebook(v);
            }
        });
        v.findViewById(R.id.about_btn_social_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToInstagram(v);
            }
        });
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the whole hosting activity.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_about);
    }

    @Override
    protected int getScreenId() {
        return R.string.about;
    }
}
