/*
 * Asks for the target weight. It prefills the stored ideal weight, parses the input, and stores it
 * in the profile only when it falls within an accepted range; otherwise it shows a toast and
 * refuses to continue.
 */
package br.com.valsatro.app.activity.login.questions;

import android.widget.EditText;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.consts.AnalyticsEvents;

public class ProfileQuestionsGoalWeightActivity extends WizardActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_goalweight);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_goal_weight;
    }

    @Override
    public void selectCurrent() {
        EditText editText = findViewById(R.id.edit_profile_goal_wizard);
        editText.setText("" + super.profile.idealWeight);
        // Selecting all lets the first keystroke replace the prefilled value.
        editText.selectAll();
    }

    @Override
    public boolean confirm() {
        EditText editText = findViewById(R.id.edit_profile_goal_wizard);
        String weightString = editText.getText().toString();
        float weight = 0;
        if (!weightString.isEmpty()){
            try {
                // The decimal keyboard can type a comma, as in "70,5".
                weight = Float.parseFloat(weightString.replace(",", "."));
            } catch (NumberFormatException e) {
                // Unparseable text falls back to 0, which fails the range check below, so input
                // such as "abc" is rejected like an empty field.
                weight = 0;
            }
        }

        boolean confirmed;
        // Accepts 20 to 250 inclusive. For example, "70,5" becomes 70.5 and is stored, while "15"
        // or "300" shows the error and returns false.
        if (weight < 20 || weight > 250 || weightString.isEmpty()){
            this.showError();
            confirmed = false;
        } else {
            super.profile.idealWeight = weight;
            super.profile.update();
            confirmed = true;
        }
        return confirmed;
    }


    private void showError() {
        Toast.makeText(this, R.string.edittext_weight_error_range, Toast.LENGTH_SHORT).show();
    }

}
