/*
 * Last onboarding step offering a subscription: the next button is relabelled to conclude and
 * leads to "diet", and a separate button leads to "subscribe".
 */
package br.com.valsatro.app.activity.login.questions;

import android.graphics.Typeface;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.router.RouTN;

public class OnboardingSubscribe extends WizardActivity {

    @Override
    int getLayoutResource() {
        return R.layout.activity_onboarding_subscribe;
    }

    @Override
    boolean confirm() {
        // Navigation is handled here, routing to "diet" and finishing this screen, and false is
        // returned.
        RouTN.route(this, "diet");
        finish();
        return false;
    }

    @Override
    void selectCurrent() {
        hidePreviousButton();
        nextButton.setText(R.string.conclude);
        TextView tvSubscribe = (TextView) findViewById(R.id.onb_go_premium);

        // The premium heading uses a font loaded from the app assets.
        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/Montserrat.ttf");
        tvSubscribe.setTypeface(typeFace);

        Button subscribe = (Button) findViewById(R.id.subscribe);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouTN.route((AppCompatActivity) v.getContext(), "subscribe");
            }
        });
    }

}
