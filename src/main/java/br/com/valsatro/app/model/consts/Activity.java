package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

/**
 * Level of physical activity.
 */
public enum Activity {
    None("none", R.string.activity_none),
    Moderate("moderate", R.string.activity_moderate),
    Active("active", R.string.activity_active),
    VeryActive("very_active", R.string.activity_very_active);

    private final String key;
    private final int titleRes;

    Activity(String key, int titleRes) {
        this.key = key;
        this.titleRes = titleRes;
    }

    /**
     * The level stored under the given string, or null when it is unknown.
     */
    public static Activity fromDatabaseString(String value) {
        for (Activity activity : values()) {
            if (activity.key.equals(value)) {
                return activity;
            }
        }
        return null;
    }

    public String toDatabaseString() {
        return key;
    }

    /** The title shown to the user. */
    public String getNewName() {
        return ValsaTroApplication.context.getString(titleRes);
    }
}
