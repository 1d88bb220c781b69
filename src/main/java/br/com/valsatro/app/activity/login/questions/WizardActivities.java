/*
 * Drives the onboarding wizard as a fixed, ordered list of screen classes, built once on first
 * use. Each screen is opened with its list index in the "wizardStep" extra, and the previous
 * screen is finished. `next` and `previous` compute neighbouring indices while skipping the goal
 * step when the profile's general goal is `ImprovingNutrition`. The step counters subtract that
 * skip from what the user sees. Running past the last index calls `finish`, which fires the
 * optional completion callback once and generates the diet.
 */
package br.com.valsatro.app.activity.login.questions;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.GeneralGoal;

import java.util.ArrayList;
import java.util.List;

public class WizardActivities {

    /**
     * Static state shared by every wizard screen, set by `start` and cleared after it fires once.
     */
    private static OnWizardCompleteCallback callback;
    private static List<Class<? extends WizardActivity>> activitiesWizard;

    private static List<Class<? extends WizardActivity>> getActivitiesWizard() {
        // The list is assigned before `init` runs because `init` adds directly to the field.
        if (activitiesWizard == null) {
            activitiesWizard = new ArrayList<>();
            WizardActivities.init();
        }
        return activitiesWizard;
    }

    public static void openStep(final Activity activity, int position) {
        Intent intent = new Intent(activity, getActivitiesWizard().get(position));
        intent.putExtra("wizardStep", position);
        activity.startActivity(intent);
        // Each step finishes the screen that opened it, so only one wizard screen stays open at a
        // time.
        activity.finish();
    }

    public static void start(final Activity activity, final OnWizardCompleteCallback callback) {
        WizardActivities.callback = callback;
        WizardActivities.start(activity);
    }

    public static void start(final Activity activity) {
        WizardActivities.openStep(activity, 0);
    }

    public static void finish(final Activity activity) {
        // The callback is cleared after it is invoked, so a later `finish` without a new `start`
        // does not fire it again.
        if (WizardActivities.callback != null) {
            WizardActivities.callback.onWizardComplete(activity);
            WizardActivities.callback = null;
        }
        Log.d("TN-Redirect", "Finish Ultima...");

        AnalyticsEvents.sendEvent("plan", "generate_plan");
        Profile.getProfile().generateDiet();
        Log.d("TN-Redirect", "\nGenerating...");

        activity.finish();
    }

    public static void next(final WizardActivity activity) {
        int position = activity.getWizardStep() + 1;
        // Moves forward past skipped indices. For example, with `ImprovingNutrition` on step 0,
        // position 1 (the goal screen) is skipped and step 2 opens.
        while (skippedSteps(position).contains(position)){
            position++;
        }
        // Past the last index the wizard completes instead of opening a screen.
        if (position < getActivitiesWizard().size()) {
            WizardActivities.openStep(activity, position);
        } else {
            WizardActivities.finish(activity);
        }
    }

    public static void previous(final WizardActivity activity) {
        int position = activity.getWizardStep() - 1;
        // Moves backward past skipped indices. For example, from step 2 with `ImprovingNutrition`,
        // index 1 is skipped and step 0 opens.
        while (skippedSteps(position).contains(position)){
            position--;
        }
        // Going back never lands on index 7; it opens index 6 instead.
        if (position == 7)
        {
            position--;
        }
        // Going back from the first step only closes the current screen.
        if (position < 0) {
            activity.finish();
        } else {
            WizardActivities.openStep(activity, position);
        }
    }

    public static boolean isFirst(final WizardActivity activity) {
        return activity.getWizardStep() == 0;
    }

    public static boolean isLast(final WizardActivity activity) {
        return getCurrentStep(activity) == getTotalSteps(activity);
    }

    public static int getTotalSteps(final WizardActivity activity) {
        // For example, with nine screens and the goal step skipped on any step after the first,
        // the total is 8.
        return getActivitiesWizard().size() - skippedSteps(activity.getWizardStep()).size();
    }

    public static int getCurrentStep(final WizardActivity activity) {
        // The skips are computed for the step before this one. For example, step 2 with
        // `ImprovingNutrition` shows 2+1-1 = 2.
        return (activity.getWizardStep() + 1 - skippedSteps(activity.getWizardStep() - 1).size());
    }

    // The goal step is skipped after the first step when the general goal is improving nutrition
    private static List<Integer> skippedSteps(int currentStep){
        List<Integer> skippedSteps = new ArrayList<>();
        if (currentStep > 0) {
            if (Profile.getProfile().generalGoal == GeneralGoal.ImprovingNutrition) {
                // The goal screen is second in the list, so this adds index 1. The list never
                // holds more than that one entry.
                skippedSteps.add(getActivitiesWizard().indexOf(ProfileQuestionsGoalActivity.class));
            }
        }
        return skippedSteps;
    }


    /**
     * The seven question screens always come first, in this order. The follow-friends and summary
     * screens are appended only when their resource flags are set.
     */
    public static void init() {
        activitiesWizard.add(ProfileQuestionsGeneralGoalActivity.class);
        activitiesWizard.add(ProfileQuestionsGoalActivity.class);
        activitiesWizard.add(ProfileQuestionsWeightActivity.class);
        activitiesWizard.add(ProfileQuestionsHeightActivity.class);
        activitiesWizard.add(ProfileQuestionsGenderActivity.class);
        activitiesWizard.add(ProfileQuestionsBirthDateActivity.class);
        activitiesWizard.add(ProfileQuestionsPhysicalActivity.class);
        Boolean enabledFollowFriends = ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_onboarding_screen_followfriends);
        if (enabledFollowFriends) {
            activitiesWizard.add(FollowFriendsActivity.class);
        }
        Boolean enabledSummaryScreen = ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_onboarding_screen_summary);
        if (enabledSummaryScreen) {
            activitiesWizard.add(ProfileQuestionsGenerateDiet.class);
        }
    }

    public interface OnWizardCompleteCallback {
        void onWizardComplete(Activity activity);
    }

}
