/*
 * Fills a form from the filter FilterHelper holds and turns the answers back into a feed route.
 * One checkbox per Meal value is built at run time and kept in mealBoxes in ordinal order, which
 * the apply step relies on to write each flag back to its own index. The route carries the flags,
 * the sort code, the two calorie bounds and the stored period unchanged. Nothing is written to
 * FilterHelper here.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.feed.FilterHelper;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.model.consts.Meal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits the feed filter kept by FilterHelper: one category flag per meal (by ordinal; flags past
 * the meals keep their value), the sort (recent or most liked) and the calorie range. Apply
 * routes the feed with the new filter, which saves it, and closes this screen.
 */
public class FeedFilterFragment extends ScreenFragment {

    /**
     * Sort codes as FilterHelper.getSort returns them and as the route's s parameter takes them.
     */
    private static final String SORT_RECENT = "0";
    private static final String SORT_LIKES = "1";

    public static void open(AppCompatActivity context) {
        Intent intentMain = new Intent(context, MainDrawerActivity.class);
        intentMain.putExtra("fragment_key", "FeedFilterFragment");
        intentMain.putExtra("internal_key", true);
        context.startActivity(intentMain);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_filter, container, false);
        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.filter));

        final char[] flags = FilterHelper.getFilter().toCharArray();
        final List<CheckBox> mealBoxes = new ArrayList<>();
        LinearLayout meals = view.findViewById(R.id.filter_meals);
        for (Meal meal : Meal.values()) {
            CheckBox box = new CheckBox(getContext());
            box.setText(meal.getTitle());
            // A meal beyond the stored flags starts checked: with stored "10" and four meals, the
            // third and fourth boxes are checked.
            box.setChecked(meal.ordinal() >= flags.length || flags[meal.ordinal()] == '1');
            meals.addView(box);
            mealBoxes.add(box);
        }

        final RadioGroup sort = view.findViewById(R.id.filter_sort);
        // Any stored sort other than "1" shows as recent.
        sort.check(SORT_LIKES.equals(FilterHelper.getSort()) ? R.id.filter_sort_likes : R.id.filter_sort_recent);
        final EditText min = view.findViewById(R.id.filter_min);
        final EditText max = view.findViewById(R.id.filter_max);
        min.setText(String.valueOf(FilterHelper.getMin()));
        max.setText(String.valueOf(FilterHelper.getMax()));

        view.findViewById(R.id.filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy is as long as the longer of the stored flags and the meal list, so
                // extra stored flags keep their characters and every index below the meal count is
                // overwritten by a box. Stored "1" with three meals gives three characters, all
                // from boxes.
                char[] chosen = Arrays.copyOf(flags, Math.max(flags.length, mealBoxes.size()));
                for (int i = 0; i < mealBoxes.size(); i++) {
                    chosen[i] = mealBoxes.get(i).isChecked() ? '1' : '0';
                }
                String sortValue = sort.getCheckedRadioButtonId() == R.id.filter_sort_likes ? SORT_LIKES : SORT_RECENT;
                // Empty or non-numeric bounds are sent as 0 and 3000; the period is passed on as
                // stored.
                RouTN.route(getAppCompatActivity(), "feed?f=" + new String(chosen) + "&s=" + sortValue
                        + "&min=" + number(min, 0) + "&max=" + number(max, 3000) + "&period=" + FilterHelper.getPeriod());
                // The hosting activity is closed after routing, so this form does not stay under
                // the feed.
                getActivity().finish();
            }
        });
        return view;
    }

    /** The field's whole number, or the fallback when it is empty or not a number. */
    private static int number(EditText field, int fallback) {
        try {
            // Surrounding spaces are trimmed; a value beyond the int range also throws
            // NumberFormatException and takes the fallback.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_feed_filter;
    }
}
