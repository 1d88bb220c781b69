/*
 * Asks for the user's current weight as one wizard step, with the same kg and lb handling as the
 * target weight step. selectCurrent loads the stored weight into the kg field, derives the lb
 * field from it and restores the unit saved through TNUtil. Changing the spinner converts from the
 * visible field into the other one and swaps the containers. confirm validates the weight in
 * kilograms and hands it to the profile before the wizard moves on.
 */
package br.com.valsatro.app.activity.login.questions;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ValsaTroFormules;

public class ProfileQuestionsWeightActivity extends WizardActivity {

    private Spinner unitSpinner;
    private LinearLayout containerMetric;
    private LinearLayout containerImperial;
    private EditText textKg;
    private EditText textLb;

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_weight;
    }

    @Override
    public void selectCurrent() {
        containerImperial = (LinearLayout) findViewById(R.id.edit_profile_container_imperial);
        containerMetric = (LinearLayout) findViewById(R.id.edit_profile_container_metric);
        textKg = (EditText) findViewById(R.id.edit_profile_weight_kg);
        textLb = (EditText) findViewById(R.id.edit_profile_weight_lb);
        unitSpinner = (Spinner) findViewById(R.id.unit_system);
        // The spinner order matters: index 0 is kg and index 1 is lb, which the listener, confirm
        // and setSelection(1) depend on.
        String[] unitList = new String[]{"kg", "lb"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, unitList);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Converting before swapping containers means the field that becomes visible
                // already holds the weight from the field the user just left.
                if (position == 0) {
                    convertToMetric();
                    TNUtil.setImperialSystem(false);
                    containerMetric.setVisibility(View.VISIBLE);
                    containerImperial.setVisibility(View.GONE);
                } else {
                    convertToImperial();
                    TNUtil.setImperialSystem(true);
                    containerMetric.setVisibility(View.GONE);
                    containerImperial.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        unitSpinner.setAdapter(adapter);
        // kg is always the starting field, so lb is computed from it before the imperial setting
        // may switch the spinner.
        textKg.setText(Profile.getProfile().getWeight() + "");
        convertToImperial();
        if (TNUtil.isImperialSystem()) {
            unitSpinner.setSelection(1);
        }
        textKg.requestFocus();
        textKg.selectAll();
    }

    private void convertToMetric() {
        String textlb = textLb.getText().toString().trim();
        // An empty or unreadable lb field counts as 0, which converts to 0 kg. The decimal
        // keyboard can type a comma, as in "150,5".
        float lb;
        try {
            lb = textlb.isEmpty() ? 0 : Float.parseFloat(textlb.replace(",", "."));
        } catch (NumberFormatException e) {
            lb = 0;
        }
        float kg = ValsaTroFormules.lbToKg(lb);
        textKg.setText(kg + "");
    }

    private void convertToImperial() {
        String textkg = textKg.getText().toString().trim();
        float kg;
        try {
            kg = textkg.isEmpty() ? 0 : Float.parseFloat(textkg.replace(",", "."));
        } catch (NumberFormatException e) {
            kg = 0;
        }
        // Keeps two decimals of the kg value before converting, for example 82.345 becomes
        // Math.round(8234.5) = 8235, so 82.35.
        kg = Math.round(kg * 100) / 100f;
        float lb = ValsaTroFormules.kgToLb(kg);
        textLb.setText(lb + "");
    }

    private void showError() {
        if (TNUtil.isImperialSystem()) {
            Toast.makeText(this, R.string.edittext_weight_error_range, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.edittext_weight_error_range, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean confirm() {
        // When lb is selected, the lb text is converted into the kg field, so validation and
        // saving below always work in kilograms.
        if (unitSpinner.getSelectedItemPosition() != 0) {
            convertToMetric();
        }
        float weight;
        String string = textKg.getText().toString();
        if (string.isEmpty()) {
            weight = 0;
        } else {
            try {
                // A comma is read as a decimal point, so "82,5" gives 82.5; anything still
                // unparsable shows the range message and keeps this step open.
                weight = Float.parseFloat(string.replace(",", "."));
            } catch (NumberFormatException e) {
                showError();
                return false;
            }
        }
        // Accepts 20 to 250 kg inclusive; an empty field, 19.9 or 250.1 show the message and
        // return false, so the wizard does not advance.
        if (string.isEmpty() || weight < 20 || weight > 250) {
            showError();
            return false;
        }
        // The value goes through addWeight rather than a setter, then update persists the profile.
        profile.addWeight(weight);
        profile.update();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_weight);
    }
}
