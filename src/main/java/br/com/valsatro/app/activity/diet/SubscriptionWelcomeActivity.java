/*
 * Welcome screen shown after subscribing, with the action bar hidden. It shows the profile picture
 * cropped to a circle and offers a choice between the ValsaTro diet and the low carb diet.
 * Confirming stores the chosen type on the profile, starts diet generation and closes the screen.
 * Each time the screen resumes, the badge image replays a pop animation.
 */
package br.com.valsatro.app.activity.diet;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.CircleTransform;
import br.com.valsatro.app.util.ColorUtil;

import com.squareup.picasso.Picasso;

import java.io.File;

import mehdi.sakout.fancybuttons.FancyButton;

public class SubscriptionWelcomeActivity extends ValsaTroBaseActivity {

    private short dietType;
    private RadioGroup rdgDiet;
    private FancyButton btnConfirm;
    private ImageView imgBadge;
    private RadioButton rbtnTnDiet, rbtnLcDiet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_subscription_welcome);
        // Default of 1 (low carb) stays in effect when the checked button matches neither known
        // option.
        dietType = 1;
        rdgDiet = findViewById(R.id.rdg_diet);
        ActionBar ab = getSupportActionBar();
        if(ab != null)
            ab.hide();
        final ImageView image = findViewById(R.id.user_image);
        Profile.getProfile().getImage(new Profile.OnImageCompleteListener() {
            @Override
            public void onImageComplete(File file) {
                // The picture is loaded only when a file is delivered; a null file leaves the view
                // as laid out.
                if (file != null) {
                    ColorUtil.setColorFilterTransparent(image);
                    // Picasso loads the file off the main thread and applies CircleTransform
                    // before placing it in the view.
                    Picasso.get().load(file).transform(new CircleTransform()).into(image);
                }
            }
        });

        rbtnTnDiet = findViewById(R.id.rbtn_tndiet);
        rbtnLcDiet = findViewById(R.id.rbtn_lowcarbdiet);
        btnConfirm = findViewById(R.id.btn_confirm);

        String tndiettxt = getString(R.string.valsatro_diet);

        // Only the ValsaTro option gets the grey "(current)" suffix.
        rbtnTnDiet.setText(Html.fromHtml(tndiettxt + "<font color=\"#BEBEBE\"> (" + getString(R.string.current) + ") </font>"));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked button is looked up inside the group by its checked id, and then
                // compared against the two known options.
                RadioButton radioButton = rdgDiet.findViewById(rdgDiet.getCheckedRadioButtonId());
                // 0: ValsaTro diet, 1: low carb diet
                if(radioButton.getId() == rbtnTnDiet.getId())
                    dietType = 0;
                else if(radioButton.getId() == rbtnLcDiet.getId())
                    dietType = 1;
                // Generation is started before finish, so the profile already holds the new diet
                // type and plan request when the caller resumes.
                generateDiet(dietType);
                finish();
            }
        });

        imgBadge = (ImageView) findViewById(R.id.image_badge);

    }

    private void generateDiet(short type){
        AnalyticsEvents.sendEvent("plan", "generate_plan");
        // The type is stored on the profile first, and only then is generation triggered on the
        // same profile.
        Profile.getProfile().setDietType(type);
        Profile.getProfile().generateDiet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation is loaded and started on every resume, not just the first one, so
        // returning to this screen pops the badge again.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop);
        imgBadge.startAnimation(anim);
    }
}
