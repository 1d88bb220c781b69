/*
 * A gender step with two radio buttons. selectCurrent checks the male button only when Male is
 * stored. confirm writes whichever button is checked; if neither is checked, the stored gender
 * stays as it was. It then updates the profile.
 */
package br.com.valsatro.app.activity.login.questions;

import android.widget.RadioButton;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.model.consts.Gender;

public class ProfileQuestionsGenderActivity extends WizardActivity {

    public boolean confirm() {

        RadioButton radio = findViewById(R.id.radio_gender_female);
        if (radio.isChecked()) {
            profile.gender = Gender.Female;
        }

        // The male button is checked second, so it wins if both are checked.
        radio = findViewById(R.id.radio_gender_male);
        if (radio.isChecked()) {
            profile.gender = Gender.Male;
        }

        profile.update();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_gender);
    }

    public void selectCurrent() {
        if (profile.gender == Gender.Male) {
            RadioButton radio = findViewById(R.id.radio_gender_male);
            radio.setChecked(true);
        }
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_gender;
    }
}
