/*
 * Lists the food-group portions of one meal in the profile's diet and lets the user change each
 * portion amount with a number picker. Every change is stored at once. The activity also records
 * that something changed, so that going back, through the back key or the up arrow, returns
 * RESULT_OK instead of RESULT_CANCELED.
 */
package br.com.valsatro.app.activity.diet;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.model.DietFoodGroup;
import br.com.valsatro.app.model.DietMeal;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.consts.AnalyticsEvents;
import br.com.valsatro.app.view.adapter.DietFoodGroupAdapter;
import br.com.valsatro.app.view.dialog.TNDialogSelectWithNumberPicker;

import java.util.List;

public class DietMealActivity extends ValsaTroBaseActivity {

	public static final String PARAM_MEAL = "meal";
	ListView list;
	DietMeal dietMeal;
	/**
	 * Set by the adapter's dialog callback and read when leaving to choose the result code.
	 */
	boolean changed = false;

	@Override
	public void configureView() {
		this.setContentView(R.layout.activity_diet_meal);
		list = (ListView) this.findViewById(R.id.diet_meal_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// The "meal" extra is an index into the profile's diet list; the screen title and the rows
		// both come from that entry.
		dietMeal = Profile.getProfile().diet.get(this.getIntent().getExtras().getInt(PARAM_MEAL));
		this.setTitle(dietMeal.meal.toString());
		list.setAdapter(new DietFoodGroupFormAdapter(this,dietMeal.portions));

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(changed ? RESULT_OK : RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()){
			case android.R.id.home:
				// The up arrow goes through onBackPressed so it reports the same result code as
				// the back key.
				onBackPressed();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private static class DietFoodGroupFormAdapter extends DietFoodGroupAdapter{

		public DietFoodGroupFormAdapter(Context context,
				List<DietFoodGroup> objects) {
			super(context, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The base adapter builds the row; this override only attaches the click behaviour.
			View v = super.getView(position, convertView, parent);
			final DietFoodGroup dietFoodGroup = getItem(position);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    LinearLayout root = new LinearLayout(view.getContext());
                    root.setGravity(Gravity.CENTER_HORIZONTAL);
					TNDialogSelectWithNumberPicker select = new TNDialogSelectWithNumberPicker(getContext(),root);
					// The picker opens at the portion's current amount.
					select.setNpValue(dietFoodGroup.amount);
					select.setTitle(view.getContext().getString(R.string.diet_meal_portion_msg));
					select.createAlert(new TNDialogSelectWithNumberPicker.onValueSelectedListener() {
						@Override
						public void onValueSelected(double value) {
							AnalyticsEvents.sendEvent("diet_meal", "set_amount", position + "");
							// The picked double is narrowed to float, stored on the food group and
							// persisted, and then the row is redrawn.
							dietFoodGroup.amount = (float) value;
							dietFoodGroup.update();
							DietFoodGroupFormAdapter.this.notifyDataSetChanged();
							((DietMealActivity) getContext()).changed = true;
						}
					});
					select.showAlert();
				}

			});
			return v;

		}

	}

}
