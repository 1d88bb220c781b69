/*
 * Shows the diet screen: a meal list with a header holding water and exercise goals and a footer
 * holding either a food-group pyramid or a macronutrient pie chart with gram totals. onCreateView
 * inflates the header and footer once, wires their input dialogs and attaches them to the list.
 * onResume then re-runs setupFooter and populate, so labels, energy, goals, chart and adapter
 * follow the current state of the Profile singleton. The diet type read from Profile picks the
 * branch: type 1 gets the low-carb chart and formula, type 0 gets the meal adapter. Dialog input
 * is written straight into Profile's water and exercise objects and persisted through their update
 * calls.
 */
package br.com.valsatro.app.material.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.diet.DietMealActivity;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.helpers.DiaryHelper;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.DietFoodGroup;
import br.com.valsatro.app.model.DietMeal;
import br.com.valsatro.app.model.DietWater;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.FoodGroup;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ValsaTroFormules;
import br.com.valsatro.app.view.dialog.TNDialogField;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class DietFragment extends ScreenFragment {
    private TextView energyValue;
    private ListView list;

    /**
     * Header and footer are inflated apart from the root layout and kept in fields so setupFooter,
     * setupBar and onResume can look views up inside them.
     */
    private View footer;
    private View header;
    private EditText editWaterRecommendation;
    private EditText editExerciseRecommendation;

    /**
     * Starts the drawer activity with extras naming this fragment instead of adding the fragment
     * directly.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "DietFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_diet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.dashboard_diet));
        View view = inflater.inflate(R.layout.activity_diet, null);

        // Inflated with no parent because addHeaderView takes a standalone view; the same holds
        // for the footer below.
        header = inflater.inflate(R.layout.activity_diet_header, null);

        editWaterRecommendation = (EditText) header.findViewById(R.id.edit_water_recommendation);
        editWaterRecommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is pre-filled with the current amount, which populate also shows as
                // the field text.
                TNDialogField.make(getAppCompatActivity())
                        .setTitleDialog(getString(R.string.edittext_water_amount_title))
                        .setDefaultValue(String.valueOf(Profile.getProfile().dietWater.amount))
                        .setType(TNDialogField.Type.Integer)
                        .setCallback(new TNDialogField.Callback() {
                            @Override
                            public void onInput(String valueInput) {
                                DietWater dietWater = Profile.getProfile().dietWater;
                                // Recommendation and amount are both set to the entered value, so
                                // the shown amount matches the new goal. The validation below
                                // rejects empty input and anything under 2000, so only values like
                                // "2000" or "2500" pass it.
                                dietWater.recommendation = Integer.parseInt(valueInput);
                                dietWater.amount = Integer.parseInt(valueInput);
                                editWaterRecommendation.setText(dietWater.recommendation + " ml");
                                dietWater.update();
                            }
                        }).setValidation(new TNDialogField.Validation() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public boolean validate(TNDialogField.Validator validator) {
                        boolean isValid = false;
                        String value = validator.getValue();
                        // An empty field counts as 0 so it fails the same minimum check: "" and
                        // "1500" both show the alert.
                        int amount = value.equals("") ? 0 : Integer.parseInt(value);
                        if (amount < 2000) {
                            validator.showError(getString(R.string.diet_water_alert_recommendation, 2000));
                        } else {
                            isValid = true;
                        }
                        return isValid;
                    }
                }).open();
            }
        });

        editExerciseRecommendation = (EditText) header.findViewById(R.id.edit_exercise_recommendation);
        editExerciseRecommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the water dialog, no default value is given, so it opens empty.
                TNDialogField.make(getAppCompatActivity())
                        .setTitleDialog(getString(R.string.edittext_exercises_amount_title))
                        .setType(TNDialogField.Type.Integer)
                        .setCallback(new TNDialogField.Callback() {
                            @Override
                            public void onInput(String valueInput) {
                                int minutes = Integer.parseInt(valueInput);
                                editExerciseRecommendation.setText(minutes + " m");
                                Profile.getProfile().dietExercise.recommendation = minutes;
                                Profile.getProfile().dietExercise.update();

                                // The view can be gone if the fragment was torn down while the
                                // dialog was open, and the snackbar needs a view to anchor to.
                                if (getView() != null)
                                    Snackbar.make(getView(), R.string.updated_diet, Snackbar.LENGTH_SHORT).show();
                            }
                        })
                        .setValidation(new TNDialogField.Validation() {
                            @Override
                            public boolean validate(TNDialogField.Validator validator) {
                                boolean isValid = false;
                                // Emptiness is checked before parsing so parseInt never sees an
                                // empty string; "0" then fails the second check and "1" passes.
                                if (validator.getValue().isEmpty()) {
                                    validator.showError(getActivity().getString(R.string.time_can_not_be_empty));
                                } else {
                                    int time = Integer.parseInt(validator.getValue());
                                    if (time < 1) {
                                        validator.showError(getActivity().getString(R.string.the_time_must_be_greater_than_zero));
                                    } else
                                        isValid = true;
                                }
                                return isValid;
                            }
                        })
                        .open();
            }
        });

        list = (ListView) view.findViewById(R.id.diet_meal_list);

        footer = inflater.inflate(R.layout.activity_diet_footer, null);
        // Runs before energyValue is looked up and needs header to exist already, because it
        // writes the diet type label into the header.
        setupFooter();
        energyValue = (TextView) footer.findViewById(R.id.diet_energy_value);


        // Header and footer are added here, before populate sets any adapter in onResume.
        list.addHeaderView(header);
        list.addFooterView(footer);

        // Without this flag the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        view.findViewById(R.id.tv_change_diet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouTN.route(getAppCompatActivity(), "dietplans");
            }
        });

        return view;
    }

    /**
     * With the low-carb feature flag on, diet type 1 swaps the pyramid for the chart and fills the
     * gram totals; any other type shows the pyramid and hides the chart. With the flag off, the
     * header card and chart are hidden and the pyramid keeps the layout's own visibility. It runs
     * again from onResume so a changed diet type is reflected.
     */
    private void setupFooter() {
        if (getResources().getBoolean(R.bool.feature_low_carb_diet_option)) {
            // diet type 1 is the low carb plan
            if (Profile.getProfile().getDietType() == 1) {
                ((TextView) header.findViewById(R.id.tv_diet_type)).setText(getResources().getString(R.string.lowcarb_diet));
                footer.findViewById(R.id.layout_pyramid).setVisibility(View.GONE);
                footer.findViewById(R.id.layout_diet_chart).setVisibility(View.VISIBLE);

                PieChart dietChart = (PieChart) footer.findViewById(R.id.diet_chart);
                setupPieChart(dietChart);

                setupBar();
            } else {
                ((TextView) header.findViewById(R.id.tv_diet_type)).setText(getResources().getString(R.string.valsatro_diet));
                footer.findViewById(R.id.layout_pyramid).setVisibility(View.VISIBLE);
                footer.findViewById(R.id.layout_diet_chart).setVisibility(View.GONE);
            }
        } else {
            header.findViewById(R.id.card_diet_header).setVisibility(View.GONE);
            footer.findViewById(R.id.layout_diet_chart).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the footer's gram totals, rounding each recommendation to a whole number. Carbohydrate
     * is shown either as total carbs or as carbs minus fiber floored at zero: carbs 120 and fiber
     * 25 give "95 g", while carbs 50 and fiber 60 give "0 g".
     */
    private void setupBar() {
        if (TNUtil.isModeTotalCarb()) {
            ((TextView) footer.findViewById(R.id.carb_label)).setText(getResources().getString(R.string.carb_total));
            ((TextView) footer.findViewById(R.id.txt_total_carb_energy)).setText(
                    Math.round(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Carbohydrate))
                            + " " + getActivity().getString(R.string.g)
            );
        } else {
            ((TextView) footer.findViewById(R.id.carb_label)).setText(getResources().getString(R.string.carb_liquid));

            ((TextView) footer.findViewById(R.id.txt_total_carb_energy)).setText(
                    Math.round(Math.max(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Carbohydrate) - DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fiber), 0))
                            + " " + getActivity().getString(R.string.g)
            );
        }

        ((TextView) footer.findViewById(R.id.txt_total_fat)).setText(
                Math.round(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fat))
                        +" "+getActivity().getString(R.string.g)
        );

        ((TextView) footer.findViewById(R.id.txt_total_prot)).setText(
                Math.round(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Protein) )
                        +" "+getActivity().getString(R.string.g)
        );

        ((TextView) footer.findViewById(R.id.txt_total_fiber)).setText(
                Math.round(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fiber) )
                        + " " + getActivity().getString(R.string.g)
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Profile.getProfile().getDietType() == 1) {
            ((TextView) header.findViewById(R.id.tv_diet_type)).setText(getResources().getString(R.string.lowcarb_diet));
        } else {
            ((TextView) header.findViewById(R.id.tv_diet_type)).setText(getResources().getString(R.string.lowcarb_diet));
        }
        // setupFooter runs right after and, when the feature flag is on, sets the header label
        // again from the diet type.
        setupFooter();
        populate();
    }

    @SuppressLint("SetTextI18n")
    private void populate() {
        Profile profile = Profile.getProfile();

        // Only diet type 0 gets meal rows; other types clear the adapter and leave just the header
        // and footer in the list.
        if (Profile.getProfile().getDietType() == 0) {
            DietMealAdapter adapter = new DietMealAdapter(getActivity(), profile.diet);
            list.setAdapter(adapter);
        } else {
            list.setAdapter(null);
        }

        // The formula result is an array indexed by NutritionalInfoType ordinal; the int cast
        // truncates, so 1999.9 kcal shows as 1999.
        if (Profile.getProfile().getDietType() == 1) {
            energyValue.setText("" + (int) ValsaTroFormules.getLowCarbDietRecommendations(Profile.getProfile())[NutritionalInfoType.Energy.ordinal()]);
        } else {
            energyValue.setText("" + (int) ValsaTroFormules.getValsatroDietRecommendations(Profile.getProfile())[NutritionalInfoType.Energy.ordinal()]);
        }

        editExerciseRecommendation.setText(String.valueOf(Profile.getProfile().dietExercise.recommendation + " m"));
        // The water field shows the amount rather than the recommendation; the dialog sets both to
        // the same value.
        editWaterRecommendation.setText(String.valueOf(Profile.getProfile().dietWater.amount + " ml"));

        renderMealsDistributionPyramid();
    }

    /**
     * Runs for every diet type, even when the pyramid is hidden. Each FoodGroup maps to a view id
     * built from its ordinal, so ordinal 3 needs an id named diet_pyramid_3; getIdentifier returns
     * 0 for a missing name, leaving txt null. The portions array is read by the same ordinal.
     * "%.01f" gives one decimal in the default locale, so 1.66 becomes "1.7" or "1,7".
     */
    private void renderMealsDistributionPyramid() {
        float portionsByGroup[] = DietFoodGroup.portionsFoodGroupsWithDiet();

        for (final FoodGroup foodGroup : FoodGroup.values()) {
            int id = getResources().getIdentifier("diet_pyramid_" + foodGroup.ordinal(), "id", getActivity().getPackageName());
            TextView txt = (TextView) getView().findViewById(id);
            txt.setText(String.format("%.01f", portionsByGroup[foodGroup.ordinal()]));
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), foodGroup.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only called for the low-carb chart. Colors are applied by position, so entry order is fixed:
     * carbs, fat, protein, then fiber. In total-carb mode there are three entries and the fiber
     * color goes unused; otherwise carbs 100 and fiber 20 give slices of 80, fat, protein and 20.
     */
    private void setupPieChart(PieChart pieChart) {
        List<PieEntry> pieData = new ArrayList<>();

        if (TNUtil.isModeTotalCarb()) {
            pieData.add(0, new PieEntry(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Carbohydrate)));
            pieData.add(1, new PieEntry(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fat)));
            pieData.add(2, new PieEntry(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Protein)));
        } else {
            pieData.add(0, new PieEntry(Math.max(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Carbohydrate) - DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fiber), 0)));
            pieData.add(1, new PieEntry(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fat)));
            pieData.add(2, new PieEntry(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Protein)));
            pieData.add(3, new PieEntry(DiaryHelper.getNutrientRecommendation(NutritionalInfoType.Fiber)));
        }

        float sum = 0;
        for (PieEntry e : pieData) {
            sum += e.getValue();
        }

        PieData data;

        // When every recommendation is zero, the real entries are replaced by one gray slice of
        // 100 so the chart still draws a full ring.
        if (sum == 0) {
            pieData.clear();
            pieData.add(new PieEntry(100, null));
            PieDataSet dataSet = new PieDataSet(pieData, null);
            dataSet.setColors(new int[]{getResources().getColor(R.color.light_light_gray)});

            dataSet.setValueTextColor(Color.BLACK);
            data = new PieData(dataSet);
        } else {
            PieDataSet dataSet = new PieDataSet(pieData, null);
            dataSet.setColors(getResources().getColor(R.color.chart_carb_liq),
                    getResources().getColor(R.color.chart_fat),
                    getResources().getColor(R.color.chart_protein),
                    getResources().getColor(R.color.chart_carb_fiber)
            );

            dataSet.setValueTextColor(Color.BLACK);
            data = new PieData(dataSet);
        }


        // Returning an empty string hides the numeric labels on every slice.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        data.setValueTextColor(Color.BLACK);


        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setData(data);
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.setClickable(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);
        // Touch is disabled so the chart only animates in over 1000 ms and cannot be rotated or
        // highlighted.
        pieChart.setTouchEnabled(false);
        pieChart.animateY(1000);
        pieChart.setDrawCenterText(false);
        pieChart.invalidate();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The pencil action routes to the diet generator. Returning false leaves the click
        // unconsumed, so the normal options-item handling still runs.
        MenuItem itemFilter = menu.add("Filter");
        itemFilter.setIcon(R.drawable.pencil);
        itemFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemFilter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                RouTN.route(getAppCompatActivity(), "diet/generate");
                return false;
            }
        });
    }


    /**
     * Static so it keeps no reference to the fragment; it holds the activity only to start the
     * meal detail screen.
     */
    private static class DietMealAdapter extends ArrayAdapter<DietMeal> {

        Activity activity;

        public DietMealAdapter(Activity activity, List<DietMeal> objects) {
            // Passing diet_meal_meal as the text view lets ArrayAdapter inflate or reuse rows and
            // fill that view with the item's toString, which getView then overwrites with the meal
            // name.
            super(activity, R.layout.activity_diet_list_item, R.id.diet_meal_meal, objects);
            this.activity = activity;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            final DietMeal dietMeal = getItem(position);

            TextView tv = (TextView) v.findViewById(R.id.diet_meal_meal);
            tv.setText(dietMeal.meal.toString());

            tv = (TextView) v.findViewById(R.id.diet_meal_energy);
            tv.setText(Math.round(dietMeal.getEnergy()) + " kcal");

            ImageView iv = (ImageView) v.findViewById(R.id.diet_meal_img);
            iv.setImageResource(dietMeal.meal.getResBigImg());

            // The listener is set again on each bind so a reused row opens its current meal; only
            // the energy text is clickable, and the meal is passed by its ordinal under "meal".
            v.findViewById(R.id.diet_meal_energy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("meal", dietMeal.meal.ordinal());

                    activity.startActivity(new Intent(activity, DietMealActivity.class).putExtras(args));
                }
            });


            return v;
        }
    }

}
