/* Stand-in for Crashlytics Answers' SearchEvent (an analytics service, not served here). */
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    private String query;

    public SearchEvent putQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public String toString() {
        return "query=" + query + " " + attributes;
    }
}
