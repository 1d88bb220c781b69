package br.com.valsatro.app.material.screens.diary;

/**
 * What MealPresenter shows: the meal log of a day and meal and the results of its changes.
 */
public interface MealView {

    void setMealItem(MealLogDetail meal);

    void displayImage(String urlImage);

    void displayError(Throwable e);

    /** date: the day the meal was copied to, formatted for the user. */
    void displayCopySuccess(String date);

    /** The meal log was saved; the screen loads it again. */
    void updateMealLog(MealResponse response);

    /** The diary of the day a meal log was created on (a copied meal). */
    void createMealLog(DiaryHomeModel response);

    /** Screens with an offline state of their own override this. */
    default void connectionFailedScreen() {
    }
}
