package br.com.valsatro.app.model.consts;

/**
 * Whether the user follows a nutritionist.
 */
public enum InfoNutritionist {
    No("no"),
    Yes("yes");

    private final String key;

    InfoNutritionist(String key) {
        this.key = key;
    }

    /**
     * The answer stored under the given string, or null when it is unknown.
     */
    public static InfoNutritionist fromDatabaseString(String value) {
        for (InfoNutritionist info : values()) {
            if (info.key.equals(value)) {
                return info;
            }
        }
        return null;
    }

    public String toDatabaseString() {
        return key;
    }
}
