/*
 * Lets the user choose the app region from four radio buttons: en, pt, es and fr. The current
 * application locale preselects its button. On confirm, the choice is stored in the profile and
 * also applied as the application locale.
 */
package br.com.valsatro.app.activity.login.questions;

import android.widget.RadioButton;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.model.consts.AnalyticsEvents;

public class RegionSelectActivity extends WizardActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvents.sendScreenView(R.string.screen_region_select);
    }

    @Override
    int getLayoutResource() {
        return R.layout.activity_region_select;
    }

    @Override
    public void selectCurrent() {
        // A locale other than the four listed matches no case, so no button is prechecked.
        switch (ValsaTroApplication.getLocale()) {
            case "en":
                ((RadioButton) this.findViewById(R.id.radio_region_en)).setChecked(true);
                break;
            case "pt": {
                ((RadioButton) this.findViewById(R.id.radio_region_pt)).setChecked(true);
                break;
            }
            case "es": {
                ((RadioButton) this.findViewById(R.id.radio_region_es)).setChecked(true);
                break;
            }
            case "fr": {
                ((RadioButton) this.findViewById(R.id.radio_region_fr)).setChecked(true);
                break;
            }
        }
    }

    /**
     * With no button checked, the profile keeps its previous locale, and that value is re-applied
     * below.
     */
    @Override
    public boolean confirm() {
        if (((RadioButton) this.findViewById(R.id.radio_region_en)).isChecked()) {
            super.profile.locale = "en";
        }
        if (((RadioButton) this.findViewById(R.id.radio_region_pt)).isChecked()) {
            super.profile.locale = "pt";
        }
        if (((RadioButton) this.findViewById(R.id.radio_region_es)).isChecked()) {
            super.profile.locale = "es";
        }
        if (((RadioButton) this.findViewById(R.id.radio_region_fr)).isChecked()) {
            super.profile.locale = "fr";
        }

        super.profile.update();
        // The locale is applied after the profile update, so the application switches to the value
        // just stored.
        ValsaTroApplication.setLocale(super.profile.locale);

        return true;
    }

}
