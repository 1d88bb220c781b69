/*
 * Height step of the profile wizard, taking centimetres or feet and inches but storing only
 * centimetres. A spinner toggles between the metric and imperial input rows, converts the entered
 * value across and saves the choice with TNUtil.setImperialSystem. selectCurrent fills centimetres
 * from the profile and precomputes feet and inches, and confirm converts back to centimetres when
 * imperial is selected before checking the range.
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

public class ProfileQuestionsCompanyActivity extends WizardActivity {

    private LinearLayout containerImperial;
    private LinearLayout containerMetric;

    private EditText textCm;
    private EditText textFt;
    private EditText textIn;

    private Spinner unitSpinner;

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsEvents.sendScreenView(R.string.screen_profile_height);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_profile_questions_height;
    }

    @Override
    public void selectCurrent() {
        containerImperial = (LinearLayout) findViewById(R.id.edit_profile_container_imperial);
        containerMetric = (LinearLayout) findViewById(R.id.edit_profile_container_metric);

        textCm = (EditText) findViewById(R.id.edit_profile_height_cm);
        textFt = (EditText) findViewById(R.id.edit_profile_height_ft);
        textIn = (EditText) findViewById(R.id.edit_profile_height_in);

        unitSpinner = (Spinner) findViewById(R.id.unit_system);
        // Position 0 is metric and position 1 imperial; the listener and confirm rely on this
        // order.
        String[] units = {"cm", "in"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, units);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // Attached before the adapter, so the spinner's initial selection also goes through this
        // logic.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TN-IMPERIAL","Disparou onItemSelected");
                if (position == 0) {
                    // Converts to centimetres only when the saved setting was imperial, so the
                    // first metric selection does not overwrite the profile height with values
                    // from the feet and inch fields.
                    if (TNUtil.isImperialSystem()) {
                        convertToMetric();
                    }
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

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        unitSpinner.setAdapter(adapter);

        textCm.setText(Profile.getProfile().height+"");
        // Prefills feet and inches from the profile height so the imperial row is ready if it is
        // chosen next.
        convertToImperial();

        if (TNUtil.isImperialSystem()) {
            // Restores the imperial row when that was the saved unit system.
            unitSpinner.setSelection(1);
        }
        textCm.requestFocus();
        textCm.selectAll();
    }

    private void convertToMetric() {
        String feetStr = textFt.getText().toString().trim();
        int feet = feetStr.isEmpty() ? 0 : Integer.parseInt(feetStr);

        String inStr = textIn.getText().toString().trim();
        int inches = inStr.isEmpty() ? 0 : Integer.parseInt(inStr);

        // Rounds up the total in centimetres; for example, 5 ft 10 in is 70 in, 177.8 cm, shown as
        // 178.
        textCm.setText((int)Math.ceil((feet*12+inches)*2.54f) + "");
    }

    /**
     * Truncates rather than rounds; for example, 180 cm is about 70.87 in, giving 5 ft and 10 in,
     * so a round trip through convertToMetric yields 178.
     */
    private void convertToImperial() {
        String centimetersStr = textCm.getText().toString().trim();
        // Empty input is treated as 0, giving 0 ft 0 in.
        float centimeters = centimetersStr.isEmpty() ? 0 : Integer.parseInt(centimetersStr);

        float totalInches = centimeters / 2.54f;
        int feet = (int)totalInches / 12;
        int inches = (int)totalInches - (feet * 12);

        textFt.setText(feet + "");
        textIn.setText(inches + "");
    }

    @Override
    public boolean confirm() {
        // With imperial selected, the feet and inch values are converted first so the centimetre
        // field is always the one validated.
        if (unitSpinner.getSelectedItemPosition() != 0) {
            convertToMetric();
        }

        String text = textCm.getText().toString();
        int candidate = text.isEmpty() ? 0 : Integer.parseInt(text);

        // Only heights from 100 to 250 cm inclusive are saved; otherwise the step is refused with
        // a message.
        if (candidate >= 100 && candidate <= 250) {
            Profile profile = Profile.getProfile();
            profile.height = candidate;
            profile.update();
            return true;
        } else {
            showError();
            return false;
        }
    }

    private void showError() {
        // The error message follows the saved unit system, not the spinner position.
        if (TNUtil.isImperialSystem()) {
            Toast.makeText(ProfileQuestionsCompanyActivity.this, R.string.edittext_height_error_range_imperial, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ProfileQuestionsCompanyActivity.this, R.string.edittext_height_error_range, Toast.LENGTH_SHORT).show();
        }
    }

}
