/*
 * Shows the profile values a diet is built from, along with the BMI, and lets the user generate a
 * diet. render lists weight, target weight, height, gender and birth date as tappable rows that
 * open the matching question activity, then draws the BMI; onResume calls render again so edits
 * made there show on return. A row tap sets changed, which makes the up button ask before leaving.
 * Generating either stores diet type 0 and builds the diet at once, or routes to the diet list
 * when the low-carb option applies.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsBirthDateActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsGenderActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsHeightActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsTargetWeightActivity;
import br.com.valsatro.app.activity.login.questions.ProfileQuestionsWeightActivity;
import br.com.valsatro.app.activity.more.HelpActivity;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ValsaTroFormules;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import java.util.Arrays;
import java.util.List;

public class DietGenerateFragment extends ScreenFragment {

    /**
     * Container for the profile rows, cleared and refilled by each render.
     */
    LinearLayout rowsLayout;
    View rootView;
    /**
     * Set as soon as any row is tapped, even if the user then changes nothing. It is never
     * cleared, so the up-button prompt stays on for the life of this fragment.
     */
    private boolean changed = false;

    /**
     * target is the question activity opened on tap, and it is started with isWizard false. Each
     * row is inflated without a parent and appended to rowsLayout with its own divider hidden.
     */
    private void addRow(String label, String value, final Class<?> target) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = li.inflate(R.layout.include_key_value_list, null);

        ((TextView) v.findViewById(R.id.label)).setText(label);
        ((TextView) v.findViewById(R.id.value)).setText(value);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), target);

                i.putExtra("isWizard", false);
                changed = true;
                startActivity(i);
            }
        });

        View divisor = v.findViewById(R.id.divisor);

        if(divisor != null)
            divisor.setVisibility(View.GONE);

        rowsLayout.addView(v);
    }

    private void calcBmi() {
        // getActivity and getString below need an attached fragment, so a render after detaching
        // skips the BMI.
        if (!isAdded()) {
            return;
        }
        double imc = ValsaTroFormules.bmi(Profile.getProfile());

        // Clamps to 15..35 so that out-of-range BMIs pin the indicator at one end; for example, 40
        // becomes 35 and 12 becomes 15.
        double v = Math.max(15, Math.min(35, imc));

        // Map BMI 15..35 onto the 0..50 indicator range
        v = ((v - 15) / 20) * 50;

        SeekBar seek = (SeekBar) rootView.findViewById(R.id.profile_bmi_indicator);

        seek.setThumb(ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_drop_down));
        // Worked example: BMI 22.3 gives (7.3 / 20) * 50 = 18.25, which the int cast turns into
        // progress 18. BMI 25 lands in the middle at 25.
        seek.setProgress((int) v);
        // Disabled so the bar only indicates and cannot be dragged.
        seek.setEnabled(false);

        TextView bmiField = (TextView) rootView.findViewById(R.id.profile_bmi_field);

        // Shows the unclamped BMI to one decimal, followed by the text of its category.
        bmiField.setText(String.format("%.1f - %s", imc, getString(TNUtil.INSTANCE.getResourceDescriptionIMC(imc))));
    }

    /**
     * Stores the type on the shared profile before generating, then closes the activity. Type 0 is
     * the one used whenever the low-carb choice is not offered.
     */
    private void generateDiet(short dietType) {
        AnalyticsEvents.sendEvent("plan", "generate_plan");
        Profile.getProfile().setDietType(dietType);
        Profile.getProfile().generateDiet();
        getActivity().finish();
    }

    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "DietGenerateFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    private void render() {
        // Needed because render runs from both onCreateView and onResume; without clearing, each
        // call would append a second set of rows.
        rowsLayout.removeAllViews();
        Profile p = Profile.getProfile();
        addRow(
                getActivity().getString(R.string.weight),
                TNUtil.INSTANCE.formatWeight(p.getWeight()),
                ProfileQuestionsWeightActivity.class
        );
        addRow(
                getActivity().getString(R.string.target_weight),
                TNUtil.INSTANCE.formatWeight(p.getIdealWeight()),
                ProfileQuestionsTargetWeightActivity.class
        );
        addRow(
                getString(R.string.height),
                TNUtil.INSTANCE.formatHeight(p.getHeight()),
                ProfileQuestionsHeightActivity.class
        );
        addRow(
                getActivity().getString(R.string.gender),
                p.gender.getTitle(),
                ProfileQuestionsGenderActivity.class
        );
        addRow(
                getActivity().getString(R.string.birthdate),
                TNUtil.INSTANCE.dateFormatLocaleUser(p.birthdate),
                ProfileQuestionsBirthDateActivity.class
        );
        calcBmi();
    }

    /**
     * Code 1 matches the requestCode that onActivityResult checks, and a RESULT_OK there closes
     * this activity. The true return value is handed back by the dialog's onConfirm.
     */
    private boolean selectDiet() {
        Bundle b = new Bundle();
        b.putInt("code", 1);

        RouTN.route((AppCompatActivity) this.getActivity(), "diet_list", b);

        return true;
    }

    private void setEvents() {
        // The diet choice screen is offered only when the low-carb feature flag is on and the app
        // locale is pt, es or en; otherwise diet type 0 is generated at once. The confirm dialog
        // repeats this same test.
        final List<String> locales = Arrays.asList(new String[]{"pt", "es", "en"});
        rootView.findViewById(R.id.profile_btn_diet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_low_carb_diet_option) ||
                        !locales.contains(ValsaTroApplication.getLocale()))
                    generateDiet((short) 0);
                else
                    selectDiet();

            }
        });

        rootView.findViewById(R.id.profile_bmi_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.openHelp(getActivity(), "imcHelp");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Analytics.INSTANCE.customEvent("Diet Generate Viewed");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_plan, null);

        rowsLayout = (LinearLayout) rootView.findViewById(R.id.rows);

        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.generate_diet));

        // The BMI help button is made visible here only for the pt locale.
        if (ValsaTroApplication.getLocale().equals("pt")) {
            rootView.findViewById(R.id.profile_bmi_help).setVisibility(View.VISIBLE);
        }

        render();
        setEvents();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With no row tapped, up behaves as back. After a tap, the user is asked whether to
            // generate a diet, and answering no finishes the activity without generating one.
            if (!changed) {
                onBackPressed();
                return true;
            }

            TNDialogConfirm dialog = new TNDialogConfirm(getContext());

            dialog.setTitle(getString(R.string.gen_diet_title));
            dialog.setMsg(getString(R.string.gen_diet_text));
            dialog.setConfirmTxt(getString(R.string.yes));
            dialog.setCancelTxt(getString(R.string.no));
            dialog.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
                @Override
                public void onCancel(TNDialogConfirm dialog) {
                    getActivity().finish();
                }

                @Override
                public boolean onConfirm(TNDialogConfirm dialog) {
                    List<String> locales = Arrays.asList(new String[]{"pt", "es", "en"});
                    if(!ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_low_carb_diet_option) || !locales.contains(ValsaTroApplication.getLocale())) {
                        generateDiet((short) 0);
                        return true;
                    }
                    else return selectDiet();
                }
            });
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        render();
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_diet_generate;
    }
}
