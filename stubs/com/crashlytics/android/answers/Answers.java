/* Stand-in for Crashlytics Answers (an analytics service, not served here): events are written to
   the log with Timber. */
package com.crashlytics.android.answers;

import timber.log.Timber;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logSearch(SearchEvent event) {
        Timber.i("Answers search: %s", event);
    }

    public void logCustom(CustomEvent event) {
        Timber.i("Answers event: %s", event);
    }
}
