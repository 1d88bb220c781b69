package br.com.valsatro.app.material.screens;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The in-app subscription screen of the "subscribe_inapp" route. It hosts SubscribeFragment, which
 * lists the plans and buys them through BillingManager, and closes when a purchase succeeds.
 */
public class SubscribeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SubscribeFragment())
                    .commit();
        }
    }
}
