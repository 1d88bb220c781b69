package br.com.valsatro.app.util;

/**
 * The cached texts of the feed, each under its own key; getString() is "" while nothing is cached.
 */
public enum SharedPreferenceFeedUtil {
    FEED("feed_cache");

    private final String key;

    SharedPreferenceFeedUtil(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getString() {
        return CacheUtil.getStringCache(this);
    }
}
