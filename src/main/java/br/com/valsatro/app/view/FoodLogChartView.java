/*
 * Sizes nine horizontal nutrient bars in proportion to the day's percentages from DiaryHelper, and
 * places a recommendation line at the 100% mark of the chart frame. Widths come from measured
 * sizes, so rendering is useful only after layout. The constructor finds the views and registers a
 * one-time global layout listener that renders after the first layout if a date is already set.
 * setDate only stores the date; a caller that sets it later must call render itself.
 */
package br.com.valsatro.app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.helpers.DiaryHelper;
import br.com.valsatro.app.model.consts.NutritionalInfoType;

import java.util.Date;

public class FoodLogChartView {
    TextView recomendationLabel;
    ImageView recomendationLine;
    View energyValue;
    View protValue;
    View carbValue;
    View suggarValue;
    View fiberValue;
    View fatValue;
    View sodiumValue;
    View calciumValue;
    View ironValue;
    View chartFrame;
    Date date;
    View view;

    public FoodLogChartView(Context context, View view) {
        this.view = view;
        final View theView = view;
        recomendationLabel = (TextView) view.findViewById(R.id.diary_chart_recomendation_label);
        recomendationLine = (ImageView) view.findViewById(R.id.diary_chart_recomendation_line);
        energyValue = view.findViewById(R.id.diary_chart_energy_value);
        protValue = view.findViewById(R.id.diary_chart_prot_value);
        carbValue = view.findViewById(R.id.diary_chart_carb_value);
        suggarValue = view.findViewById(R.id.diary_chart_sug_value);
        fiberValue = view.findViewById(R.id.diary_chart_fiber_value);
        fatValue = view.findViewById(R.id.diary_chart_fat_value);
        sodiumValue = view.findViewById(R.id.diary_chart_sodium_value);
        calciumValue = view.findViewById(R.id.diary_chart_calcium_value);
        ironValue = view.findViewById(R.id.diary_chart_iron_value);
        chartFrame = view.findViewById(R.id.diary_chart_frame);

        // render once the view has been laid out and sizes are known
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it fires only on the first layout
                    // pass; later relayouts do not re-render.
                    theView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // If no date has been set by the first layout, nothing is drawn.
                    if(date!=null) {
                        FoodLogChartView.this.render();
                    }
                }
            });
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void render() {
        // With max at 100, a percentage maps directly onto the frame width, and 100% fills it.
        int max = 100;

        // Measured width is 0 before layout, so an earlier call leaves every bar at 1 px.
        int parentSize = chartFrame.getMeasuredWidth();
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Energy), energyValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Protein), protValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Carbohydrate), carbValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Sugar), suggarValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Fiber), fiberValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Fat), fatValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Sodium), sodiumValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Calcium), calciumValue, max, parentSize);
        renderBar(DiaryHelper.getNutrientPercentage(date, NutritionalInfoType.Iron), ironValue, max, parentSize);
        // RECOMENDATION LINE
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recomendationLine.getLayoutParams();
        // Since max is 100, parentSize * 100 / max is just parentSize, so the line's right edge
        // sits at the frame's right edge. For a 600 px frame and a 4 px line, the left margin is
        // 596.
        int newLeftMargin = parentSize * 100 / max - recomendationLine.getMeasuredWidth();

        params.leftMargin = newLeftMargin;
        recomendationLine.setLayoutParams(params);
    }

    private void renderBar(int porcent, View view, int max, int parentSize) {
        LinearLayout.LayoutParams i = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Integer math, floored at 1 px, so a zero or negative value still shows a sliver. With
        // 45% of a 600 px frame the width is 270, and a value above max makes the bar wider than
        // the frame.
        int newWidth = Math.max(1, porcent * parentSize / max);
        i.width = newWidth;
        view.setLayoutParams(i);
    }
}
