/*
 * Chat screen built on WebViewFragment. It supplies the chat URL, the title, the offline message
 * and the analytics screen id. It then injects script into the loaded page. The first snippet
 * loads jQuery. The later snippets each wait one second, then use jQuery to hide the page header
 * and relabel some dropdown options.
 */
package br.com.valsatro.app.material.screens;

import android.webkit.WebView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public class ChatFragment extends WebViewFragment {
    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getScreenId() {
        return R.string.app_name;
    }

    @Override
    protected String getWebViewUrl() {
        return "https://api.app.example/chat";
    }

    @Override
    protected String getScreenTitle() {
        return ValsaTroApplication.context.getString(R.string.chat);
    }

    @Override
    protected String getErrorOfflineMsg() {
        return getString(R.string.msg_offline_recipes);
    }

    @Override
    protected void injectJavascript(WebView window) {
        // Defines a loader, l, that appends a script tag only when no element with the given id
        // exists yet, so running the injection again does not add jQuery twice.
        window.loadUrl        ("javascript:("+

                "function() { "+
                "function l(u, i) { "+
                "var d = document; "+
                "if (!d.getElementById(i)) { "+
                "var s = d.createElement('script'); "+
                "s.src = u; "+
                "s.id = i; "+
                "d.body.appendChild(s);"+
                "}"+
                "} "+

                "l('https://code.jquery.com/jquery-3.2.1.min.js', 'jquery')"+

                "})();");
        // Each of these snippets waits one second and relies on jQuery having loaded by then; if $
        // is not yet defined, that tweak does not run.
        window.loadUrl("javascript:" +
                "setTimeout(" +
                "function(){" +
                " $('.neoassist-modulo-header').hide(); " +
                "}, 1000);");
        // eq(n) counts from zero over every option element on the page, so eq(2) is the third
        // option; both its label attribute and its visible text are replaced.
        window.loadUrl("javascript:" +
                "setTimeout(" +
                "function(){" +
                " $('option').eq(2).attr('label', 'Dúvidas sobre Cardápio Sugerido').html('Dúvidas sobre Cardápio Sugerido'); " +
                "}, 1000);");
        window.loadUrl("javascript:" +
                "setTimeout(" +
                "function(){" +
                " $('option').eq(4).attr('label', 'Dúvida sobre carboidratos líquidos sugeridos').html('Dúvida sobre carboidratos líquidos sugeridos'); " +
                "}, 1000);");
        window.loadUrl("javascript:" +
                "setTimeout(" +
                "function(){" +
                " $('option').eq(5).attr('label', 'Quais alimentos zero CHO LIQ').html('Quais alimentos zero CHO LIQ'); " +
                "}, 1000);");
    }
}
