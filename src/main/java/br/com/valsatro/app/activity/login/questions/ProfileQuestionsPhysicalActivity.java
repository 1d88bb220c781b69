/*
 * Asks how physically active the user is, using four radio buttons that map one-to-one to
 * `Activity` values. The stored value preselects its button, and confirm writes the checked one
 * back to the profile.
 */
package br.com.valsatro.app.activity.login.questions;

import android.widget.RadioButton;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.Activity;
import br.com.valsatro.app.model.consts.AnalyticsEvents;

public class ProfileQuestionsPhysicalActivity extends WizardActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_physicalactivity);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_physical;
    }

    /**
     * Each button is set explicitly to true or false. This clears any layout default, so only the
     * button matching the stored activity stays checked.
     */
    @Override
    public void selectCurrent() {
        ((RadioButton) this.findViewById(R.id.radio_physical_1)).setChecked(super.profile.activity == Activity.None);
        ((RadioButton) this.findViewById(R.id.radio_physical_2)).setChecked(super.profile.activity == Activity.Moderate);
        ((RadioButton) this.findViewById(R.id.radio_physical_3)).setChecked(super.profile.activity == Activity.Active);
        ((RadioButton) this.findViewById(R.id.radio_physical_4)).setChecked(super.profile.activity == Activity.VeryActive);
    }

    /**
     * If no button is checked the activity is left unchanged. If more than one is checked, the
     * last one tested wins.
     */
    @Override
    public boolean confirm() {
        if (((RadioButton) this.findViewById(R.id.radio_physical_1)).isChecked()) {
            super.profile.activity = Activity.None;
        }
        if (((RadioButton) this.findViewById(R.id.radio_physical_2)).isChecked()) {
            super.profile.activity = Activity.Moderate;
        }
        if (((RadioButton) this.findViewById(R.id.radio_physical_3)).isChecked()) {
            super.profile.activity = Activity.Active;
        }
        if (((RadioButton) this.findViewById(R.id.radio_physical_4)).isChecked()) {
            super.profile.activity = Activity.VeryActive;
        }

        // Returns true on every path, so this step never blocks the wizard.
        super.profile.update();
        return true;
    }
}
