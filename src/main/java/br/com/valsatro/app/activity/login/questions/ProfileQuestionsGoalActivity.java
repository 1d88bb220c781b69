/*
 * Lets the user pick a weekly weight-change target from seven radio buttons. The choice is written
 * to the shared profile's `goal`. Which options appear, and which one starts checked, depend on
 * the general goal answered in an earlier step. On confirm, the checked button is mapped back to a
 * `Goal` and the profile is updated.
 */
package br.com.valsatro.app.activity.login.questions;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.model.consts.Goal;
import br.com.valsatro.app.util.TNUtil;

public class ProfileQuestionsGoalActivity extends WizardActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_goal);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_goal;
    }

    @Override
    public void selectCurrent() {

        if (TNUtil.isImperialSystem()) {
            // Troca os textos da escala de peso para o sistema imperial
            ((RadioButton) findViewById(R.id.radio_goal_1)).setText(R.string.profile_questions_goal_0_imperial);
            ((RadioButton) findViewById(R.id.radio_goal_2)).setText(R.string.profile_questions_goal_1_imperial);
            ((RadioButton) findViewById(R.id.radio_goal_3)).setText(R.string.profile_questions_goal_2_imperial);
            ((RadioButton) findViewById(R.id.radio_goal_4)).setText(R.string.profile_questions_goal_3_imperial);
            ((RadioButton) findViewById(R.id.radio_goal_5)).setText(R.string.profile_questions_goal_4_imperial);
            ((RadioButton) findViewById(R.id.radio_goal_6)).setText(R.string.profile_questions_goal_5_imperial);
            ((RadioButton) findViewById(R.id.radio_goal_7)).setText(R.string.profile_questions_goal_6_imperial);
        }

        // For losing weight, buttons 5 to 7 (maintain and the gain targets) are hidden. Button 4
        // is checked as a default first, and the checks below override it when the stored goal
        // matches a faster loss.
        if (super.profile.generalGoal == GeneralGoal.LoseWeight) {
            findViewById(R.id.radio_goal_5).setVisibility(View.GONE);
            findViewById(R.id.radio_goal_6).setVisibility(View.GONE);
            findViewById(R.id.radio_goal_7).setVisibility(View.GONE);

            ((ImageView) findViewById(R.id.image_help_general_goal)).setImageResource(R.drawable.icon_pergunta5);

            ((RadioButton) findViewById(R.id.radio_goal_4)).setChecked(true);
            // No check exists for `Loss0_5Kg` because the default already selects button 4 for it.
            if (super.profile.goal == Goal.Loss2Kg) {
                ((RadioButton) findViewById(R.id.radio_goal_1)).setChecked(true);
            }
            if (super.profile.goal == Goal.Loss1_5Kg) {
                ((RadioButton) findViewById(R.id.radio_goal_2)).setChecked(true);
            }
            if (super.profile.goal == Goal.Loss1Kg) {
                ((RadioButton) findViewById(R.id.radio_goal_3)).setChecked(true);
            }
        } else {
            // For gaining muscle, the two fastest-loss buttons are hidden and button 5 (maintain)
            // is the default. Any other general goal keeps all seven visible and checks nothing
            // here.
            if (super.profile.generalGoal == GeneralGoal.GainMuscleMass) {

                findViewById(R.id.radio_goal_1).setVisibility(View.GONE);
                findViewById(R.id.radio_goal_2).setVisibility(View.GONE);

                ((ImageView) findViewById(R.id.image_help_general_goal)).setImageResource(R.drawable.icon_pergunta6);

                ((RadioButton) findViewById(R.id.radio_goal_5)).setChecked(true);
                if (super.profile.goal == Goal.Loss1Kg) {
                    ((RadioButton) findViewById(R.id.radio_goal_3)).setChecked(true);
                }

                if (super.profile.goal == Goal.Loss0_5Kg) {
                    ((RadioButton) findViewById(R.id.radio_goal_4)).setChecked(true);
                }

                if (super.profile.goal == Goal.Maintain) {
                    ((RadioButton) findViewById(R.id.radio_goal_5)).setChecked(true);
                }

                if (super.profile.goal == Goal.Gain0_5Kg) {
                    ((RadioButton) findViewById(R.id.radio_goal_6)).setChecked(true);
                }

                if (super.profile.goal == Goal.Gain1Kg) {
                    ((RadioButton) findViewById(R.id.radio_goal_7)).setChecked(true);
                }

            }
        }
    }

    /**
     * Buttons map in order to `Loss2Kg`, `Loss1_5Kg`, `Loss1Kg`, `Loss0_5Kg`, `Maintain`,
     * `Gain0_5Kg` and `Gain1Kg`. If none is checked the goal is left unchanged. If several are
     * checked, the last one tested wins.
     */
    @Override
    public boolean confirm() {

        if (((RadioButton) findViewById(R.id.radio_goal_1)).isChecked()) {
            super.profile.goal = Goal.Loss2Kg;
        }
        if (((RadioButton) findViewById(R.id.radio_goal_2)).isChecked()) {
            super.profile.goal = Goal.Loss1_5Kg;
        }
        if (((RadioButton) findViewById(R.id.radio_goal_3)).isChecked()) {
            super.profile.goal = Goal.Loss1Kg;
        }
        if (((RadioButton) findViewById(R.id.radio_goal_4)).isChecked()) {
            super.profile.goal = Goal.Loss0_5Kg;
        }
        if (((RadioButton) findViewById(R.id.radio_goal_5)).isChecked()) {
            super.profile.goal = Goal.Maintain;
        }
        if (((RadioButton) findViewById(R.id.radio_goal_6)).isChecked()) {
            super.profile.goal = Goal.Gain0_5Kg;
        }
        if (((RadioButton) findViewById(R.id.radio_goal_7)).isChecked()) {
            super.profile.goal = Goal.Gain1Kg;
        }

        // Confirm always returns true here, because some goal is already stored even when nothing
        // was checked.
        super.profile.update();
        return true;
    }
}
