package br.com.valsatro.app.model.consts;

/**
 * Who sees a meal log. The ordinal is stored and sent.
 */
public enum LevelVisibility {
    Private,
    Public;

    public static LevelVisibility valueOf(int ordinal) {
        return values()[ordinal];
    }
}
