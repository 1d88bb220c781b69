package br.com.valsatro.app.activity.menu;

/**
 * The push notifications a user turns on or off in the notification settings.
 */
public enum NotificationType {
    LIKE, COMMENT, FOLLOW, FOLLOWING, INSPIRATIONAL, CONVERSATION
}
