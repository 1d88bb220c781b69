/*
 * Shows a web page in a WebView inside the drawer activity. Companion.open puts the url in the
 * "webViewUrl" extra and starts MainDrawerActivity. onCreate applies a subclass title.
 * onViewCreated takes the url, wires the retry button, installs the WebViewClient and calls
 * execute() for the first load. The fields url (what execute loads) and loadedUrl (what was last
 * passed to loadUrl) are the only state, and subclasses change behaviour through the protected
 * hooks.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.TNUtil;

/**
 * A web page in the main screen: the url given to open() (intent extra "webViewUrl") or the one a
 * subclass names, with a progress view while it loads and the offline message when it can't.
 */
public class WebViewFragment extends ScreenFragment {

    /**
     * Whatever execute loads; while it is null, execute does nothing.
     */
    private String url;
    /**
     * Set only when a load really starts, so an offline attempt leaves the previous value.
     */
    private String loadedUrl;

    public static final class Companion {
        /**
         * The bundle's extras go in first, so the url and fragment keys put after them replace any
         * same keys in the bundle.
         */
        public static void open(AppCompatActivity activity, String url, Bundle bundle) {
            Intent intent = new Intent(activity, MainDrawerActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.putExtra("webViewUrl", url);
            intent.putExtra("fragment_key", "WebViewFragment");
            intent.putExtra("internal_key", true);
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_webview;
    }

    /**
     * Read from the host activity's intent, which is where Companion.open put it; with no such
     * extra this is null and nothing loads.
     */
    protected String getWebViewUrl() {
        return getActivity().getIntent().getStringExtra("webViewUrl");
    }

    /** Null keeps the host's title. */
    protected String getScreenTitle() {
        return null;
    }

    protected String getErrorOfflineMsg() {
        return getString(R.string.msg_offline);
    }

    /** Runs on the page each time it finishes loading. */
    protected void injectJavascript(WebView webView) {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The url last handed to the WebView. */
    public String getLoadedUrl() {
        return loadedUrl;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view exists, so a title a subclass sets later wins.
        String title = getScreenTitle();
        if (title != null) {
            getActivity().setTitle(title);
            // Other hosts get only the window title.
            if (getActivity() instanceof MainDrawerActivity) {
                ((MainDrawerActivity) getActivity()).setToolbarTitle(title);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before the first execute(), which returns early on a null url.
        setUrl(getWebViewUrl());
        // Retry runs the same online check and load as the first attempt.
        view.findViewById(R.id.imageRefreshOffline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
            }
        });
        // The client is installed before the first load so onPageFinished can hide the progress
        // view and inject JavaScript.
        configWebView((WebView) view.findViewById(R.id.webViewTN));
        execute();
    }

    /**
     * App links (scheme://route) go to the router; every other link stays in the page.
     */
    protected void configWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load the link itself.
                if (!link.startsWith(RouTN.getScheme() + "://")) {
                    return false;
                }
                // The link is consumed even when the fragment is detached, so it is then neither
                // routed nor loaded.
                Analytics.INSTANCE.logWebViewFragmentShouldOverload(isAdded());
                if (isAdded()) {
                    RouTN.route(getAppCompatActivity(), link);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                // A page can finish after the view is gone.
                if (getView() == null) {
                    return;
                }
                getView().findViewById(R.id.progressLoadingOffline).setVisibility(View.GONE);
                injectJavascript(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error replaces the progress view with the offline layout.
                showOffline();
            }
        });
    }

    /** Loads the current url, or shows the offline message when there is no connection. */
    protected void execute() {
        View view = getView();
        // Needs both a view and a url.
        if (view == null || url == null) {
            return;
        }
        // When offline, the WebView is left untouched and loadedUrl keeps its old value.
        if (!TNUtil.isOnline()) {
            showOffline();
            return;
        }
        view.findViewById(R.id.layoutOffline).setVisibility(View.GONE);
        // Hidden again by onPageFinished or showOffline.
        view.findViewById(R.id.progressLoadingOffline).setVisibility(View.VISIBLE);
        loadedUrl = url;
        ((WebView) view.findViewById(R.id.webViewTN)).loadUrl(url);
    }

    private void showOffline() {
        View view = getView();
        // getErrorOfflineMsg uses getString, which needs an attached fragment.
        if (view == null || !isAdded()) {
            return;
        }
        view.findViewById(R.id.progressLoadingOffline).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.textOffline)).setText(getErrorOfflineMsg());
        view.findViewById(R.id.layoutOffline).setVisibility(View.VISIBLE);
    }
}
