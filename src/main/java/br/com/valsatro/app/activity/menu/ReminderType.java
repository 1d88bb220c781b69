package br.com.valsatro.app.activity.menu;

/**
 * The reminders of the alarm settings. The first ones follow Meal's order, one per meal.
 */
public enum ReminderType {
    BREAKFAST, MORNING, LUNCH, AFTERNOON, DINNER, MIDNIGHT, PRE_WORKOUT, POS_WORKOUT,
    WATER, WEIGHT, WORKOUT, WASH_HANDS, MENU
}
