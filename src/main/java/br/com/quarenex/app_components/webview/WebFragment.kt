/*
 * Shows the page whose address open() stores in the arguments, loading it when the view is
 * created, with JavaScript and DOM storage on. The plain WebViewClient keeps followed links inside
 * the view instead of handing them to another app. reload() reloads the current page and does
 * nothing while the fragment has no view.
 */
package br.com.quarenex.app_components.webview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import br.com.quarenex.app_components.R
import br.com.quarenex.app_components.base.BaseFragmentView

/**
 * A web page inside the app; links open in the same view.
 */
class WebFragment : Fragment(), BaseFragmentView {

    private val url: String get() = arguments?.getString(URL).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            loadUrl(url)
        }
    }

    override fun reload() {
        view?.findViewById<WebView>(R.id.webView)?.reload()
    }

    companion object {
        private const val URL = "url"

        /**
         * Arguments survive fragment re-creation, so the address is kept when the system restores
         * the fragment.
         */
        fun open(url: String) = WebFragment().apply { arguments = bundleOf(URL to url) }
    }
}
