package br.com.valsatro.app.model.consts;

/**
 * Weight goal, in the order of the goal question's options; TNUtil.formatGoal shows
 * profile_questions_goal_<ordinal>.
 */
public enum Goal {
    Loss2Kg("loss_2kg"),
    Loss1_5Kg("loss_1_5kg"),
    Loss1Kg("loss_1kg"),
    Loss0_5Kg("loss_0_5kg"),
    Maintain("maintain"),
    Gain0_5Kg("gain_0_5kg"),
    Gain1Kg("gain_1kg");

    private final String key;

    Goal(String key) {
        this.key = key;
    }

    /**
     * The goal stored under the given string, or null when it is unknown.
     */
    public static Goal fromDatabaseString(String value) {
        for (Goal goal : values()) {
            if (goal.key.equals(value)) {
                return goal;
            }
        }
        return null;
    }

    public String toDatabaseString() {
        return key;
    }

    public String getKey() {
        return key;
    }
}
