package br.com.valsatro.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's plain screens. configureView runs inside onCreate, right after the
 * AppCompat setup, so a subclass that sets its layout there can look up its views as soon as
 * super.onCreate returns.
 */
public class ValsaTroBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureView();
    }

    /** Sets the content view; screens that set it later in their own onCreate leave this empty. */
    protected void configureView() {
    }
}
