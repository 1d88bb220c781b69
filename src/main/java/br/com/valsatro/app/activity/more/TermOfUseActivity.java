/*
 * Shows the terms-of-use page in a WebView under a toolbar whose up arrow closes the screen.
 */
package br.com.valsatro.app.activity.more;

import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;

/**
 * The terms of use: the page root_url + "/termos-de-uso", links followed inside the screen.
 */
public class TermOfUseActivity extends ValsaTroBaseActivity {

    @Override
    public void configureView() {
        setContentView(R.layout.activity_term_of_use);
        setSupportActionBar((Toolbar) findViewById(R.id.defaultToolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about_term_of_use);

        WebView webView = findViewById(R.id.webView);
        // With a WebViewClient set, links open inside this WebView instead of in another app.
        webView.setWebViewClient(new WebViewClient());
        // The address is the root_url string followed by the page's path.
        webView.loadUrl(getString(R.string.root_url) + "/termos-de-uso");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
