/*
 * Shows the summary screen at the end of the onboarding wizard. It lists the answers stored in the
 * shared `Profile` and places the user's BMI on a gauge. On confirm, it generates a diet and hands
 * control to the next screen. Which screen comes next depends on two resource flags: the
 * extra-questions screen, the diet-plan picker, or a direct diet generation that advances the
 * wizard once it completes. `onActivityResult` and the generation callback both continue through
 * `WizardActivities.next`, so the flow resumes where this step sits in the list.
 */
package br.com.valsatro.app.activity.login.questions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.more.HelpActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.GeneralGoal;
import br.com.valsatro.app.util.Callback;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ValsaTroFormules;

public class ProfileQuestionsGenerateDiet extends WizardActivity {

    LinearLayout rows;

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_plan_generate_diet;
    }


    /**
     * Every path returns false and starts its own navigation, either an intent, a route or a
     * callback. Navigation never depends on the return value.
     */
    @Override
    boolean confirm() {
        AnalyticsEvents.sendEvent("plan", "generate_plan");
        Profile.getProfile().generateDiet();
        Log.d("TN-Redirect", "\nGenerating...");

        // The extra-questions flag is checked first. When it is set, that screen replaces this one
        // and the low-carb option is never consulted.
        Boolean enabledExtraQuestions = ValsaTroApplication.context.getResources().getBoolean(R.bool.onboarding_extra_questions);

        if (enabledExtraQuestions) {
            Intent intent = new Intent(this, ExtraQuestionsActivity.class);
            startActivity(intent);
            finish();
            return false;
        }

        // With the low-carb option on, the user picks a plan in the routed screen. The wizard
        // continues in `onActivityResult` instead of here.
        Boolean enabledLowCarbOption = ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_low_carb_diet_option);

        if (enabledLowCarbOption) {
            selectDiet();
            return false;
        }

        // Restriction 0 is passed when neither flag is set. The wizard advances only in the
        // completion callback, after generation finishes.
        this.generateDiet((short) 0);

        return false;
    }

    @Override
    void selectCurrent() {
        this.rows = findViewById(R.id.rows);
        setTitle(getString(R.string.generate_diet));

        // The BMI help link is shown only for the "pt" locale. For every other locale the view
        // keeps the visibility set in the layout.
        Boolean portugueseIsLocale = ValsaTroApplication.getLocale().equals("pt");
        if (portugueseIsLocale) findViewById(R.id.profile_bmi_help).setVisibility(View.VISIBLE);

        this.render();
        this.setEvents();
    }

    private void setEvents() {
        findViewById(R.id.profile_bmi_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpActivity.openHelp(ProfileQuestionsGenerateDiet.this, "imcHelp");
            }
        });
    }


    private void render() {
        // Rows are cleared first so that calling `render` again rebuilds the list instead of
        // appending duplicates.
        this.rows.removeAllViews();
        Profile profile = Profile.getProfile();
        this.addRow(this.getString(R.string.general_goal), profile.generalGoal.getTitle(), ProfileQuestionsGeneralGoalActivity.class);
        // The goal row is left out for `ImprovingNutrition`, which matches the wizard skipping the
        // goal step for that general goal.
        if (profile.generalGoal != GeneralGoal.ImprovingNutrition) {
            this.addRow(this.getString(R.string.goal), TNUtil.formatGoal(profile.goal), ProfileQuestionsGoalActivity.class);
        }
        this.addRow(this.getString(R.string.weight), TNUtil.formatWeight(profile.getWeight()), ProfileQuestionsWeightActivity.class);
        this.addRow(this.getString(R.string.height), TNUtil.formatHeight(profile.height), ProfileQuestionsHeightActivity.class);
        this.addRow(this.getString(R.string.gender), profile.gender.getTitle(), ProfileQuestionsGenderActivity.class);
        this.addRow(this.getString(R.string.birthdate), TNUtil.dateFormatLocaleUser(profile.birthdate), ProfileQuestionsBirthDateActivity.class);
        this.addRow(this.getString(R.string.exercises), profile.activity.getNewName(), ProfileQuestionsPhysicalActivity.class);
        this.calcBmi();
    }

    private void addRow(final String label, final String value, final Class<?> activity) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.include_key_value_onboard_list, null);
        ((TextView) row.findViewById(R.id.label)).setText(label);
        ((TextView) row.findViewById(R.id.value)).setText(value);
        View divisor = row.findViewById(R.id.divisor);
        // The divider is hidden on each row when the inflated layout has one. A layout without it
        // is tolerated.
        if (divisor != null) divisor.setVisibility(View.GONE);
        this.rows.addView(row);
    }

    private void calcBmi() {
        Profile profile = Profile.getProfile();
        double imcValue = ValsaTroFormules.bmi(profile);
        // BMI is clamped to [15, 35] and scaled to the bar's 0..50 progress. For example, 25 gives
        // (25-15)/20*50 = 25, and 40 clamps to 35 and gives 50.
        double value = Math.min(35, imcValue);
        value = Math.max(15, value);
        value = (value - 15) / 20 * 50;
        SeekBar seekBar = findViewById(R.id.profile_bmi_indicator);
        seekBar.setThumb(ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_down));
        seekBar.setProgress((int) value);
        // The bar is disabled so it works only as a read-only indicator.
        seekBar.setEnabled(false);

        TextView labelImc = findViewById(R.id.profile_bmi_field);
        // The label shows the unclamped BMI with one decimal place, so a value outside 15..35
        // still prints as it is.
        labelImc.setText(String.format("%.1f - %s", imcValue, this.getString(TNUtil.getResourceDescriptionIMC(imcValue))));

    }


    private boolean selectDiet() {
        Bundle bundle = new Bundle();
        bundle.putInt("code", 1);
        bundle.putBoolean("onboarding", true);
        RouTN.route(this, "dietplans", bundle);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The wizard advances only when request code 1 comes back with `RESULT_OK`. A cancelled
        // result leaves the user on this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            WizardActivities.next(this);
        }
    }

    private void generateDiet(short restriction) {
        AnalyticsEvents.sendEvent("plan", "generate_plan");
        // The diet type is stored on the profile before generation. The callback then moves to the
        // next step only after `generateDiet` reports completion.
        Profile.getProfile().setDietType(restriction);
        Profile.getProfile().generateDiet(restriction, new Callback() {
            @Override
            public void onComplete() {
                WizardActivities.next(ProfileQuestionsGenerateDiet.this);
            }
        });
    }
}
