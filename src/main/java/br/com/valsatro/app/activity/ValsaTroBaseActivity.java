package br.com.valsatro.app.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's plain screens. configureView runs inside onCreate, right after the
 * AppCompat setup, so a subclass that sets its layout there can look up its views as soon as
 * super.onCreate returns.
 */
public class ValsaTroBaseActivity extends AppCompatActivity {

    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureView();
    }

    /** Sets the content view; screens that set it later in their own onCreate leave this empty. */
    protected void configureView() {
    }

    /** A spinner over the content until dismissLoading; a second call keeps the one shown. */
    public void showLoading() {
        ViewGroup parent = findViewById(android.R.id.content);
        if (loading != null || parent == null) return;
        loading = new ProgressBar(this);
        parent.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void dismissLoading() {
        if (loading == null) return;
        if (loading.getParent() != null) ((ViewGroup) loading.getParent()).removeView(loading);
        loading = null;
    }
}
