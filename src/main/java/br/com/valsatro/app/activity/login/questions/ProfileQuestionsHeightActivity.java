/*
 * A height step that uses the cm field as the source of truth. The ft and in fields are converted
 * to and from it whenever the unit spinner changes. The chosen system is saved through TNUtil.
 * confirm converts back to cm when imperial is selected, accepts only 100 to 250 cm, and stores
 * the result.
 */
package br.com.valsatro.app.activity.login.questions;

import android.util.Log;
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

public class ProfileQuestionsHeightActivity extends WizardActivity {

    private EditText textCm;
    private EditText textFt;
    private EditText textIn;
    private Spinner unitSpinner;

    private LinearLayout containerMetric;
    private LinearLayout containerImperial;

    /**
     * For example, 180 cm gives 180 / 2.54 = 70.87, truncated to 70 in, which is 5 ft 10 in. An
     * empty field counts as 0.
     */
    private void convertToImperial() {
        // converte a altura em centimetros para pés e polegadas
        String cmText = textCm.getText().toString().trim();
        int cm = cmText.isEmpty() ? 0 : Integer.parseInt(cmText);

        int totalIn = (int) (cm / 2.54f);
        int ft = totalIn / 12;
        int in = totalIn - ft * 12;

        textFt.setText("" + ft);
        textIn.setText("" + in);
    }

    /**
     * For example, 5 ft 10 in is 70 in, and 70 × 2.54 = 177.8, rounded up to 178. So 180 cm, taken
     * through imperial and back, becomes 178.
     */
    private void convertToMetric() {
        // converte a altura pés e polegadas para centimetros
        String ftText = textFt.getText().toString().trim();
        int ft = ftText.isEmpty() ? 0 : Integer.parseInt(ftText);

        String inText = textIn.getText().toString().trim();
        int in = inText.isEmpty() ? 0 : Integer.parseInt(inText);

        int totalIn = ft * 12 + in;
        int cm = (int) Math.ceil(totalIn * 2.54f);

        textCm.setText("" + cm);
    }

    private void showError() {
        if (TNUtil.isImperialSystem()) {
            Toast.makeText(this, R.string.edittext_height_error_range_imperial, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.edittext_height_error_range, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean confirm() {
        // Position 0 is "cm"; any other position means the ft and in fields hold the entered
        // value.
        if (unitSpinner.getSelectedItemPosition() != 0) {
            convertToMetric();
        }

        String textHeight = textCm.getText().toString();
        int height = textHeight.isEmpty() ? 0 : Integer.parseInt(textHeight);
        // An empty field becomes 0 and fails this range check, like any value outside 100 to 250
        // cm.
        if (height < 100 || height > 250) {
            showError();
            return false;
        } else {
            Profile profile = Profile.getProfile();
            profile.height = height;
            profile.update();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_profile_height);
    }

    public void selectCurrent() {

        containerImperial = findViewById(R.id.edit_profile_container_imperial);
        containerMetric = findViewById(R.id.edit_profile_container_metric);

        textCm = findViewById(R.id.edit_profile_height_cm);
        textFt = findViewById(R.id.edit_profile_height_ft);
        textIn = findViewById(R.id.edit_profile_height_in);
        unitSpinner = findViewById(R.id.unit_system);

        // Index 0 selects metric and index 1 imperial, matching the listener's position check.
        String[] unitNames = new String[]{"cm", "in"};
        ArrayAdapter<String> unitSpinnerAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line, unitNames);

        unitSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long rowId) {
                Log.d("TN-IMPERIAL", "Disparou onItemSelected");
                // Switching from imperial to metric recomputes cm from ft and in; a metric height
                // stays as it is.
                if (position == 0) {
                    // métrico
                    if (TNUtil.isImperialSystem()) {
                        // Cm is recomputed only when the saved system was imperial, so a height
                        // entered in cm is not rounded again.
                        convertToMetric();
                    }
                    TNUtil.setImperialSystem(false);

                    containerMetric.setVisibility(View.VISIBLE);
                    containerImperial.setVisibility(View.GONE);
                } else {
                    // imperial
                    convertToImperial();
                    // Fills the ft and in fields from cm before showing them, then saves the
                    // imperial choice.
                    TNUtil.setImperialSystem(true);

                    containerMetric.setVisibility(View.GONE);
                    containerImperial.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // The adapter is set after the listener, so the spinner's initial selection also passes
        // through it.
        unitSpinner.setAdapter(unitSpinnerAdapter);

        // inicializa o campo do Cm
        textCm.setText("" + Profile.getProfile().getHeight());
        // preenche os outros campos
        convertToImperial();

        // define o spinner para metric ou imperial
        if (TNUtil.isImperialSystem()) {
            // Selecting index 1 leads the listener to show the imperial fields, which
            // convertToImperial above has already filled.
            unitSpinner.setSelection(1);
        }

        // Focuses and selects the cm text so typing replaces it.
        textCm.requestFocus();
        textCm.selectAll();
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_height;
    }
}
