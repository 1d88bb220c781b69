package br.com.valsatro.app.model.consts;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;

public enum Gender {
    Male("male", "m", R.string.gender_male),
    Female("female", "f", R.string.gender_female);

    private final String key;
    private final String key2;
    private final int titleRes;

    Gender(String key, String key2, int titleRes) {
        this.key = key;
        this.key2 = key2;
        this.titleRes = titleRes;
    }

    /**
     * The gender stored under the given string, or null when it is unknown.
     */
    public static Gender fromDatabaseString(String value) {
        for (Gender gender : values()) {
            if (gender.key.equals(value)) {
                return gender;
            }
        }
        return null;
    }

    public String toDatabaseString() {
        return key;
    }

    /** Name sent to analytics and push tags. */
    public String getKey() {
        return key;
    }

    /** Short form sent when a diet is generated. */
    public String getKey2() {
        return key2;
    }

    public String getTitle() {
        return ValsaTroApplication.context.getString(titleRes);
    }
}
