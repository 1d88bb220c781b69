/*
 * Base for the profile question screens, which run either as one step of a wizard or on their own.
 * onCreate reads the step number from the launching intent, where a missing value gives -1 and
 * means standalone, then wires the previous and next buttons and finally calls the subclass's
 * selectCurrent to fill its views. Next proceeds only when the subclass's confirm returns true.
 * Inside the wizard WizardActivities moves forward or back; alone, the screen finishes and its
 * button is labelled conclude.
 */
package br.com.valsatro.app.activity.login.questions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import br.com.valsatro.app.R;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.LocaleChangeHelper;

public abstract class WizardActivity extends AppCompatActivity {

    /**
     * Holds the intent's step number; a negative value means the screen was opened outside the
     * wizard.
     */
    private int wizardStep = 0;
    protected boolean hasWizardStep = true;

    protected Button previousButton;
    protected Button nextButton;
    protected Profile profile;

    public int getWizardStep() {
        return wizardStep;
    }

    private void setPage() {
        // Standalone screens hide the step indicator and blank the header text; both lookups are
        // null-checked so layouts without these views still work.
        if (!hasWizardStep) {
            View wizardFragments = findViewById(R.id.header_steps_icon);
            if (wizardFragments != null) {
                wizardFragments.setVisibility(View.GONE);
            }
            TextView wizardText = findViewById(R.id.text_page_header_wizard);
            if (wizardText != null) {
                wizardText.setText("");
            }
        } else {
            TextView wizardText = findViewById(R.id.text_page_header_wizard);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale from LocaleChangeHelper is applied to the base context before super, so
        // resources loaded by this activity use it.
        if (newBase != null) {
            newBase = LocaleChangeHelper.INSTANCE.setLocale(newBase);
        }
        super.attachBaseContext(newBase);
    }

    protected void hidePreviousButton() {
        previousButton.setVisibility(View.GONE);
        findViewById(R.id.view_separator).setVisibility(View.GONE);
    }

    abstract int getLayoutResource();

    /**
     * Each step finished the one before it, so inside the wizard going back opens the previous
     * step again.
     */
    @Override
    public void onBackPressed() {
        if (hasWizardStep) {
            WizardActivities.previous(this);
        } else {
            finish();
        }
    }

    abstract boolean confirm();

    abstract void selectCurrent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The layout must be set before any findViewById here or in selectCurrent.
        setContentView(getLayoutResource());
        // Loaded before selectCurrent and confirm, which read and save through this field.
        profile = Profile.getProfile();
        wizardStep = getIntent().getIntExtra("wizardStep", -1);
        hasWizardStep = wizardStep >= 0;

        nextButton = (Button) findViewById(R.id.button_wizard_next);
        previousButton = (Button) findViewById(R.id.button_wizard_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WizardActivities.previous(WizardActivity.this);
            }
        });
        if (!hasWizardStep) {
            hidePreviousButton();
        }
        if (!hasWizardStep) {
            nextButton.setText(R.string.conclude);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the wizard, a successful confirm opens the next step, which finishes
                // this one. The standalone case finishes here.
                if (confirm()) {
                    if (!hasWizardStep) {
                        finish();
                    } else {
                        WizardActivities.next(WizardActivity.this);
                    }
                }
            }
        });
        setPage();
        // Runs last so subclasses find the buttons, profile and header already set up.
        selectCurrent();
    }
}
