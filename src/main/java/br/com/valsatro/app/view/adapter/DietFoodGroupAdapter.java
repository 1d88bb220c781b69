/*
 * Fills diet food group list rows with the group name, its amount formatted as a fraction, and an
 * info icon. Tapping the icon opens HelpActivity with a help file name built from the group's
 * ordinal.
 */
package br.com.valsatro.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.more.HelpActivity;
import br.com.valsatro.app.model.DietFoodGroup;
import br.com.valsatro.app.util.TNUtil;

import java.util.List;

public class DietFoodGroupAdapter extends ArrayAdapter<DietFoodGroup> {
    public DietFoodGroupAdapter(Context context, List<DietFoodGroup> objects) {
        super(context, R.layout.activity_diet_meal_list_item, R.id.food_group_name, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and puts the item's text in food_group_name,
        // which is then overwritten below.
        View v = super.getView(position, convertView, parent);
        final DietFoodGroup dietFoodGroup = getItem(position);

        TextView tv = (TextView) v.findViewById(R.id.food_group_name);
        tv.setText(dietFoodGroup.foodGroup.toString());
        TextView tv1 = (TextView) v.findViewById(R.id.food_group_amount);
        tv1.setText(TNUtil.formatFraction(dietFoodGroup.amount));

        // The info icon is made visible only for the "pt" locale; otherwise its visibility stays
        // as the layout or the reused row left it.
        if (ValsaTroApplication.getLocale().equals("pt")) {
            v.findViewById(R.id.food_group_info).setVisibility(View.VISIBLE);
        }
        ImageView img = (ImageView) v.findViewById(R.id.food_group_info);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentHelp = new Intent(getContext(), HelpActivity.class);
                // The help file name comes from the enum ordinal: the group with ordinal 3 opens
                // "foodGroup_3".
                intentHelp.putExtra("help_filename", "foodGroup_" + dietFoodGroup.foodGroup.ordinal());
                getContext().startActivity(intentHelp);
            }
        });

        return v;
    }
}
