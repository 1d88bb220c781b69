/*
 * Shows the water amount held by the profile's DietWater and lets the user change it through an
 * integer input dialog. The fragment keeps a reference to the same DietWater object the profile
 * holds, so edits made in the dialog callback land on the profile's data before update is called.
 * A validator blocks any value under 2000 ml. An accepted value is written to both the
 * recommendation and the amount and shown in the field.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.DietWater;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.view.dialog.TNDialogField;

public class DietWaterFragment extends ScreenFragment {

    View mView;
    TextView amountField;

    DietWater dietWater;
    /**
     * Set to true after each accepted edit in the dialog.
     */
    boolean changed = false;

    /**
     * Unlike DietPlansFragment.open, this starts the activity without asking for a result.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);

        intent.putExtra("fragment_key", "DietWaterFragment");
        intent.putExtra("internal_key", true);

        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_diet_water;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_diet_water, null);
        getAppCompatActivity().setTitle(R.string.diet_water_title);

        // Must be assigned before setFields, which reads its amount to fill the field.
        dietWater = Profile.getProfile().dietWater;

        setFields();

        return mView;
    }

    private void setFields() {
        setAmountField();
    }

    private void setAmountField() {
        amountField = (TextView) mView.findViewById(R.id.diet_water_amount_field);
        amountField.setText(String.valueOf(dietWater.amount));
        amountField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the field's current text, so it shows the last accepted
                // amount.
                TNDialogField.make(getAppCompatActivity())
                        .setTitleDialog(DietWaterFragment.this.getString(R.string.edittext_water_amount_title))
                        .setDefaultValue( amountField.getText().toString() )
                        .setType( TNDialogField.Type.Integer)
                        .setCallback(new TNDialogField.Callback() {
                            @Override
                            public void onInput(String text) {
                                AnalyticsEvents.sendEvent("diet_water", "set_amount");

                                // Assigning both fields makes the user's choice the new
                                // recommendation as well as the stored amount. The field is
                                // refreshed from the parsed number, then update is called on the
                                // shared object.
                                int amount = Integer.parseInt(text);
                                dietWater.recommendation = amount;
                                dietWater.amount = amount;
                                amountField.setText(String.valueOf(amount));
                                changed = true;
                                dietWater.update();
                            }
                        })
                        .setValidation(new TNDialogField.Validation() {
                            @Override
                            public boolean validate(TNDialogField.Validator validator) {
                                boolean valid = false;
                                String text = validator.getValue();
                                // Text that is not a decimal integer, such as an empty field,
                                // counts as 0, so it fails the 2000 ml minimum.
                                int amount;
                                try {
                                    amount = Integer.parseInt(text);
                                } catch (NumberFormatException e) {
                                    amount = 0;
                                }

                                // Example: "1500" shows the error with 2000 filled into the
                                // message and returns false, while "2500" passes.
                                if (amount < 2000) {
                                    validator.showError(getString(R.string.diet_water_alert_recommendation, 2000));
                                } else {
                                    valid = true;
                                }

                                return valid;
                            }
                        })
                        .open();
            }
        });
    }
}
