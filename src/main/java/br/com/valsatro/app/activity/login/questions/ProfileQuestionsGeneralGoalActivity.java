/*
 * Goal step of the profile wizard with three radio buttons for lose weight, gain muscle mass and
 * improve nutrition. selectCurrent checks the button that matches the profile's current general
 * goal, and confirm writes the chosen one back and moves the detailed goal into a range suited to
 * it before saving.
 */
package br.com.valsatro.app.activity.login.questions;

import android.widget.RadioButton;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.model.consts.Goal;

public class ProfileQuestionsGeneralGoalActivity extends WizardActivity {

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsEvents.sendScreenView(R.string.screen_profile_generalgoal);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_general_goal;
    }

    @Override
    public void selectCurrent() {
        // When the stored goal matches none of the three, no button is checked.
        if (profile.generalGoal == GeneralGoal.LoseWeight) {
            ((RadioButton)findViewById(R.id.radio_general_goal_1)).setChecked(true);
        }

        if (profile.generalGoal == GeneralGoal.GainMuscleMass) {
            ((RadioButton)findViewById(R.id.radio_general_goal_2)).setChecked(true);
        }

        if (profile.generalGoal == GeneralGoal.ImprovingNutrition) {
            ((RadioButton)findViewById(R.id.radio_general_goal_3)).setChecked(true);
        }
    }

    @Override
    public boolean confirm() {
        if (((RadioButton)findViewById(R.id.radio_general_goal_1)).isChecked()) {
            profile.generalGoal = GeneralGoal.LoseWeight;
            // Detailed goals with an ordinal above 3 are reset to Loss0_5Kg.
            if (profile.goal.ordinal() > 3) {
                profile.goal = Goal.Loss0_5Kg;
            }
        }

        if (((RadioButton)findViewById(R.id.radio_general_goal_2)).isChecked()) {
            profile.generalGoal = GeneralGoal.GainMuscleMass;
            // Detailed goals with an ordinal below 2 become Loss1Kg and those above 6 become
            // Gain1Kg; the rest are kept.
            if (profile.goal.ordinal() < 2) {
                profile.goal = Goal.Loss1Kg;
            }
            if (profile.goal.ordinal() > 6) {
                profile.goal = Goal.Gain1Kg;
            }
        }

        if (((RadioButton)findViewById(R.id.radio_general_goal_3)).isChecked()) {
            profile.generalGoal = GeneralGoal.ImprovingNutrition;
            profile.goal = Goal.Maintain;
        }

        // Saved and accepted even when no button is checked, in which case the profile keeps its
        // old goals.
        profile.update();
        return true;
    }

}
