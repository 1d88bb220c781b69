/*
 * Shows a nutrition table for one food, scaled by the chosen measure and amount, with each
 * nutrient's percentage of the profile's diet recommendation. onCreateView binds the views.
 * onActivityCreated builds a header row and one row per NutritionalInfoType, then loads the
 * recommendations and calls configure. setFood, setMeasure and setAmount also call configure,
 * which does nothing until the fragment is added and food, measure and recommendations are all
 * present. The options menu adds a pencil item that routes to an edit or an add path depending on
 * the food's font, passing the search result in a bundle.
 */
package br.com.valsatro.app.material.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.FoodFont;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.model.consts.NutritionalInfoType;
import br.com.valsatro.app.mvp.data.model.FoodEntity;
import br.com.valsatro.app.mvp.data.model.ItemResultEntity;
import br.com.valsatro.app.mvp.data.model.MeasureEntity;
import br.com.valsatro.app.util.ValsaTroFormules;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Show Food NutriInfo
 *
 */
public class FoodLogDetailsFragment extends ScreenFragment {

    public static final int REQUEST_FOOD_EDIT = 801;
    public static final int REQUEST_FOOD_ADD = 802;

    private FoodEntity food;
    private MeasureEntity measure;
    private ItemResultEntity resultEntity;
    /**
     * Multiplier on one measure; defaults to 1, so values show a single measure until setAmount
     * changes it.
     */
    private float amount = 1;
    /**
     * Indexed by NutritionalInfoType ordinal; set in onActivityCreated, and its being non-null is
     * what lets configure run.
     */
    private float[] recomendation;

    /**
     * One row per NutritionalInfoType, indexed by ordinal; each row's tag is its RowValues.
     */
    private TableRow[] rows;
    private TableLayout table;
    private TextView fontTxt;
    private TextView msgTxt;
    private PieChart pieChart;
    private Meal meal;

    private void configure() {

        // Setters can run before the view exists. recomendation is assigned only after rows is
        // built, so this guard also ensures rows is ready.
        if (isAdded() && food != null && measure != null && recomendation != null) {

            for (NutritionalInfoType type : NutritionalInfoType.values()) {
                configureRow(type);
            }

            fontTxt.setText(getString(R.string.food_nt_font, FoodFont.getFontByString(food.getFont())));

        }
    }

    private void configureRow(NutritionalInfoType type) {

        if (isAdded()) {

            float value = 0;

            // "#.#" keeps at most one decimal, so 12.345 becomes 12.3 and 5.0 becomes 5.
            NumberFormat nf = new DecimalFormat("#.#");

            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);

            // Shown unchanged when the nutrient value is -1, which marks missing data.
            String valueString = "0,0 g";
            String valueVDString = "0%";

            switch (type) {
                case Energy:
                    value = getValue(food.getEnergy());
                    break;
                case Carbohydrate:
                    value = getValue(food.getCarbohydrate());
                    break;
                case Protein:
                    value = getValue(food.getProtein());
                    break;
                case Fat:
                    value = getValue(food.getFat());
                    break;
                case FatSat:
                    value = getValue(food.getFatSat());
                    break;
                case FatTrans:
                    value = getValue(food.getFatTrans());
                    break;
                case Fiber:
                    value = getValue(food.getFiber());
                    break;
                case Sugar:
                    value = getValue(food.getSugar());
                    break;
                case Sodium:
                    value = getValue(food.getSodium());
                    break;
                case Calcium:
                    value = getValue(food.getCalcium());
                    break;
                case Iron:
                    value = getValue(food.getIron());
                    break;
            }

            // getValue passes -1 through without scaling, so missing data stays detectable here.
            if (value != -1) {

                String label;

                // Energy is in kcal; calcium, sodium and iron are in mg; every other nutrient is
                // in grams.
                if (NutritionalInfoType.Energy.equals(type)) {
                    label = " " + getResources().getString(R.string.kcal);
                } else if (NutritionalInfoType.Calcium.equals(type) | NutritionalInfoType.Sodium.equals(type) | NutritionalInfoType.Iron.equals(type)) {
                    label = " " + getResources().getString(R.string.mg);
                } else {
                    label = ((" " + (getResources().getString(R.string.g))));
                }

                valueString = df.format(value);

                // Forces a comma decimal separator, e.g. 12.345 gives "12,3".
                valueString = nf.format(value).replace(".", ",");

                // Whole numbers get a trailing ",0", so 5 becomes "5,0" and matches the default
                // format.
                if (!valueString.contains(",")) valueString += ",0";

                valueString += label;

                if (value > 0) {
                    //Calculate %VD
                    float valueVd = (value / recomendation[type.ordinal()]) * 100;

                    // Percentages between 0 and 50 are rounded to whole numbers, e.g. 30 over a
                    // recommendation of 300 gives "10%". From 50 up, one decimal is kept, e.g.
                    // 62.34 gives "62,3%".
                    if (valueVd < 50 && valueVd > 0) {
                        valueVd = Math.round(valueVd);
                    }

                    valueVDString = nf.format(valueVd).replace(".", ",") + "%";
                }

                // Energy gets a second line in kJ, formatted the same way as the kcal value.
                if (NutritionalInfoType.Energy.equals(type)) {
                    float valueKJ = ValsaTroFormules.calToKj(value);

                    String valueKJString = nf.format(valueKJ).replace(".", ",");

                    if (!valueKJString.contains(",")) valueKJString += ",0";
                    valueString += "\n" + valueKJString + " kJ";
                }
            }

            // The row is found by ordinal, matching the order used to create rows in
            // onActivityCreated.
            final RowValues rv = (RowValues) rows[type.ordinal()].getTag();
            rv.value.setText(valueString);
            rv.valueVd.setText(valueVDString);
        }
    }

    /**
     * Inflates a row and caches its three TextViews in the row's tag, so later updates need no
     * view lookups.
     */
    public TableRow createRow() {
        TableRow tableRow = (TableRow) View.inflate(getActivity(), R.layout.fragment_nutritional_info_row, null);
        RowValues rv = new RowValues();
        rv.label = (TextView) tableRow.findViewById(R.id.nutritional_info_label);
        rv.value = (TextView) tableRow.findViewById(R.id.nutritional_info_value);
        rv.valueVd = (TextView) tableRow.findViewById(R.id.nutritional_info_value_vd);
        tableRow.setTag(rv);
        return tableRow;
    }

    /**
     * View holder stored as each TableRow's tag.
     */
    private static class RowValues {
        TextView label;
        TextView value;
        TextView valueVd;
    }

    /**
     * Treats the value as per 100 units and scales it by the measure's size and then by amount.
     * For example, 200 per 100 with a measure of 50 gives 100, and with amount 2 gives 200. A
     * value of -1 is returned unchanged.
     */
    public float getValue(float value) {

        if (value != -1) {

            value = (((value * (measure.getAmount() / 100)) * amount));
        }

        return value;
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_food_log_details;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //config table

        //adicionar cabeçalho
        TableRow tableRow = createRow();
        // The first row is a header showing the column titles instead of nutrient data.
        final RowValues rv = (RowValues) tableRow.getTag();
        rv.label.setText(getString(R.string.food_nt_label));
        rv.value.setText(getString(R.string.food_nt_value));
        rv.valueVd.setText(getString(R.string.food_nt_value_vd));
        tableRow.setBackgroundResource(R.drawable.food_nutritional_info_table_row_group_bg);
        table.addView(tableRow);

        //adicionar uma linha por nutriente
        rows = new TableRow[NutritionalInfoType.values().length];

        // Starts at -1 so that ++i fills index 0 first. After the loop, i is the last index.
        int i = -1;
        for (NutritionalInfoType type : NutritionalInfoType.values()) {
            rows[++i] = createRow();
            final RowValues rvEnergy = (RowValues) rows[i].getTag();
            rvEnergy.label.setText(type.toString());
            table.addView(rows[i]);
        }

        // Gives the final nutrient row the same group background as the header.
        rows[i].setBackgroundResource(R.drawable.food_nutritional_info_table_row_group_bg);

        Profile profile = Profile.getProfile();

        float energy = profile.energyRecommendation;

        // The message shows the profile's energy recommendation rounded to kcal, and also
        // converted to kJ.
        msgTxt.setText(getString(R.string.food_nt_msg, Math.round(energy), ValsaTroFormules.calToKj(energy)));

        // Loaded after the rows exist, so this configure call is the first that can fill the
        // table, even if the setters ran earlier.
        recomendation = profile.getDietRecomendation();

        configure();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Bundle bundle;

        // Reuses the host activity's intent extras when there are any, otherwise starts a new
        // bundle. Either way the search result is added under FOOD_SEARCH_RESULT.
        if (getActivity() != null && getActivity().getIntent().getExtras() != null) {
            bundle = getActivity().getIntent().getExtras();
        } else {
            bundle = new Bundle();
        }

        bundle.putSerializable("FOOD_SEARCH_RESULT", resultEntity);

        // food must already be set when the menu is built. Foods whose font is User route to
        // food/edit, all others to food/add, both under the same edit title and pencil icon.
        if (FoodFont.User.equals(FoodFont.getFontByString(food.getFont()))) {

            MenuItem edit = menu.add(R.string.edit);
            edit.setIcon(R.drawable.pencil);

            final Bundle bundleFinal = bundle;

            edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    RouTN.route(getAppCompatActivity(), "food/edit/" + food.getIdApi(), bundleFinal);

                    return true;
                }
            });

            edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        } else {

            MenuItem add = menu.add(R.string.edit);
            add.setIcon(R.drawable.pencil);

            final Bundle bundleFinal = bundle;

            add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    RouTN.route(getAppCompatActivity(), "food/add/" + food.getIdApi(), bundleFinal);

                    return true;
                }
            });

            add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates with no parent, stores the views that later methods write into, and turns on the
     * options menu so onCreateOptionsMenu is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_nutritional_info, null);

        //get components
        table = (TableLayout) view.findViewById(R.id.foodNtTable);
        fontTxt = (TextView) view.findViewById(R.id.food_nt_font);
        msgTxt = (TextView) view.findViewById(R.id.food_nt_msg);
        pieChart = (PieChart) view.findViewById(R.id.foodPieChart);

        this.setHasOptionsMenu(true);

        return view;
    }

    /**
     * Rescales the table right away if everything else is ready.
     */
    public void setAmount(float amount) {
        this.amount = amount;
        configure();
    }

    /**
     * Redraws the rows with the new food once measure and recommendations are present.
     */
    public void setFood(FoodEntity food) {
        this.food = food;
        configure();
    }

    /**
     * Only stored. It is read when the options menu builds its routing bundle.
     */
    public void setFoodResult(ItemResultEntity resultEntity) {
        this.resultEntity = resultEntity;
    }

    public void setMeal(Meal meal) {
        this.meal = meal;
    }

    /**
     * Changing the measure changes the scale factor in getValue, so the rows are recomputed.
     */
    public void setMeasure(MeasureEntity measure) {
        this.measure = measure;
        configure();
    }

}
