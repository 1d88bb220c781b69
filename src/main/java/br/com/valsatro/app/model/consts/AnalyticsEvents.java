package br.com.valsatro.app.model.consts;

import java.util.HashMap;

import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.material.analytics.Analytics;
import timber.log.Timber;

/**
 * Screen views and category/action events, handed to Analytics.
 */
public class AnalyticsEvents {

    public static void sendScreenView(int screenNameRes) {
        sendScreenView(ValsaTroApplication.context.getString(screenNameRes));
    }

    public static void sendScreenView(String screenName) {
        Timber.tag("TN-Analytics").d("Screen : %s", screenName);
        Analytics.INSTANCE.logScreenView(screenName);
    }

    public static void sendEvent(String category, String action) {
        sendEvent(category, action, null, null);
    }

    public static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, null);
    }

    /**
     * Sends the category as the event name, with action, label and value as its parameters; a
     * null label or value is left out.
     */
    public static void sendEvent(String category, String action, String label, Number value) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("action", action);
        if (label != null) parameters.put("label", label);
        if (value != null) parameters.put("value", value.toString());
        Analytics.INSTANCE.customEventWithParameters(category, parameters);
    }
}
