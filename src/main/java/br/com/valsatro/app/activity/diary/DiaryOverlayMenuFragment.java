/*
 * Drives the diary screen's floating add control: a toggle button, an overlay holding meal and
 * water entries, and the animations between them. The toggle's selected state is the shared flag.
 * It starts as the overlay's visibility, decides whether toggle and hide collapse the overlay, and
 * is cleared once the collapse animation ends. The meal and water buttons collapse the overlay
 * first and open their dialogs only from the end-of-animation callback. setDiary must be called
 * before turnOn, openAddWizard or a water entry, because they read the diary field.
 */
package br.com.valsatro.app.activity.diary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.valsatro.app.R;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.model.WaterLog;
import br.com.valsatro.app.util.AnimatorUtils;
import br.com.valsatro.app.util.Callback;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;
import br.com.valsatro.app.view.dialog.TNDialogField;

public class DiaryOverlayMenuFragment extends RelativeLayout {

    private View layout;
    private View layoutToggle;

    private View btnMeal;
    private View btnWater;

    private View llMeal;
    private View llWater;

    /**
     * Null until setDiary is called; supplies the activity, the current diary date and the water
     * refresh.
     */
    private DiaryFragment diary;

    public DiaryOverlayMenuFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only while the toggle is selected. initViews sets that state from the overlay's
     * visibility and turnOff's end listener clears it.
     */
    public boolean canTurnOff() {
        return layoutToggle.isSelected();
    }

    protected void initViews(View view) {
        layout = view.findViewById(R.id.overlay_article_menu);
        layoutToggle = view.findViewById(R.id.btn_add_toggle);

        // Seeds the toggle state from the overlay's visibility at inflation, so the first toggle
        // picks the matching branch.
        layoutToggle.setSelected(ViewUtils.isVisible(layout));

        btnMeal = view.findViewById(R.id.btn_add_meal);
        llMeal = view.findViewById(R.id.ll_add_meal);

        btnWater = view.findViewById(R.id.btn_add_water);
        llWater = view.findViewById(R.id.ll_add_water);

        // Runs after every lookup, because setClickEvents dereferences each view field.
        setClickEvents();
    }

    /**
     * Collapses the overlay first if it is open. Then, over 200 ms, it slides the toggle 200 dp
     * down with an anticipate curve, so the toggle pulls back slightly before leaving; show
     * reverses this.
     */
    public void hide() {
        if (canTurnOff())
            turnOff();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(AnimatorUtils.together(new AnticipateInterpolator(), AnimatorUtils.of(layoutToggle, AnimatorUtils.ofTranslationY(0, ViewUtils.dpToPx(200))).setDuration(200)));
        animatorSet.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lookups and listeners are wired only outside the layout editor preview.
        if (!isInEditMode())
            initViews(this);
    }

    public void openAddWizard(int index) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(DiaryFragment.Companion.getPARAM_START_WIZARD(), true);

        // For index 2 the route reads "diary/" plus the formatted current date plus "/meal/2". The
        // bundle flag asks the diary screen to start its wizard.
        RouTN.route(diary.getAppCompatActivity(), "diary/" + TNUtil.INSTANCE.dateFormatToParam(diary.getDateCurrent()) + "/meal/" + index, bundle);
    }

    public void setClickEvents() {
        layoutToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.INSTANCE.customEvent("plg_diary_plus_button_click");
                toggle();
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnOff();
            }
        });

        // Casts the view's context to Activity once and captures it as final for the meal callback
        // below.
        final Activity context = (Activity) getContext();

        btnMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOff(new Callback() {
                    @Override
                    public void onComplete() {

                        // Runs only after the collapse animation ends, so the meal dialog opens
                        // over a closed menu; it receives this menu as an argument.
                        if (context != null)
                            DialogHelper.Companion.callAllMealCustomDialog(context, DiaryOverlayMenuFragment.this);
                    }
                });
            }
        });

        btnWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnOff(new Callback() {
                    @Override
                    public void onComplete() {
                        // Opened from the collapse callback, like the meal dialog. It takes
                        // integer input, prefilled from a string resource.
                        TNDialogField.make(getContext())
                                .setTitleDialog(getContext().getString(R.string.edittext_water_amount_title))
                                .setDefaultValue(getContext().getString(R.string.default_value_water))
                                .setType(TNDialogField.Type.Integer)
                                .setCallback(new TNDialogField.Callback() {
                                    @Override
                                    public void onInput(String value) {
                                        WaterLog waterLog = new WaterLog();
                                        // Validation below has already passed, so the value parsed
                                        // here is a non-empty number of at least 50.
                                        waterLog.amount = Integer.parseInt(value);
                                        // Stamps the entry with the diary's current day combined
                                        // with the current hour, so logging on another day's page
                                        // files it there.
                                        waterLog.date = TNUtil.INSTANCE.setCurrentHour(diary.getDateCurrent());
                                        waterLog.insert();
                                        // Refreshes the diary's water display after the insert, so
                                        // the new amount is included.
                                        diary.updateWater();
                                        Analytics.INSTANCE.addWater();
                                    }
                                })
                                .setValidation(new TNDialogField.Validation() {
                                    @Override
                                    public boolean validate(TNDialogField.Validator validator) {
                                        String value = validator.getValue();
                                        // Empty input counts as 0 and so fails the minimum. For
                                        // example, "30" gives 30 < 50 and shows the error, while
                                        // "50" passes.
                                        int number = value.isEmpty() ? 0 : Integer.parseInt(value);

                                        if (number < 50) {
                                            validator.showError(R.string.edittext_water_amount_error_minimum);
                                            return false;
                                        }

                                        return true;
                                    }
                                })
                                .open();
                    }
                });
            }
        });
    }

    public void setDiary(DiaryFragment diary) {
        this.diary = diary;
    }

    public void show() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Slides the toggle from 200 dp below back to its place over 200 ms, overshooting slightly
        // before settling.
        animatorSet.play(AnimatorUtils.together(new OvershootInterpolator(), AnimatorUtils.of(layoutToggle, AnimatorUtils.ofTranslationY(ViewUtils.dpToPx(200), 0)).setDuration(200)));

        animatorSet.start();
    }

    /**
     * Chooses the branch by the toggle's selected state, not by the overlay's current visibility.
     */
    public void toggle() {
        if (canTurnOff())
            turnOff();
        else
            turnOn();
    }

    public void turnOff() {
        turnOff(null);
    }

    /**
     * Opens the overlay as a dialog fragment bound to the diary. This needs an AppCompatActivity
     * context, and it leaves the toggle's selected state untouched.
     */
    public void turnOn() {
        FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        OverlayDialogFragment overlayDialogFragment = OverlayDialogFragment.newInstance(diary);
        overlayDialogFragment.show(fragmentManager, "fragment_edit_name");
    }

    public void turnOff(final Callback onFinished) {
        // Rotates the toggle back to 0 degrees alongside the collapse.
        layoutToggle.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();

        float centerX = ViewUtils.getCenterX(layoutToggle);
        float centerY = ViewUtils.getCenterY(layoutToggle);

        // Offset from the meal item's center to the toggle's center. With the toggle centered at
        // (500, 1200) and the meal item at (500, 1000), the offset is (0, 200), so translating by
        // it lands the item on the toggle.
        float deltaMealX = centerX - ViewUtils.getCenterX(llMeal);
        float deltaMealY = centerY - ViewUtils.getCenterY(llMeal);

        float deltaWaterX = centerX - ViewUtils.getCenterX(llWater);
        float deltaWaterY = centerY - ViewUtils.getCenterY(llWater);

        AnimatorSet animatorSet = new AnimatorSet();

        // Items shrink into the toggle button, then the overlay fades out
        animatorSet.playSequentially(
                AnimatorUtils.together(
                        new AnticipateInterpolator(),
                        AnimatorUtils.of(
                                llWater,
                                AnimatorUtils.ofTranslationX(0, deltaWaterX),
                                AnimatorUtils.ofTranslationY(0, deltaWaterY),
                                AnimatorUtils.ofAlpha(1, 0),
                                AnimatorUtils.ofScaleX(1, 0),
                                AnimatorUtils.ofScaleY(1, 0)).setDuration(500),
                        AnimatorUtils.of(
                                llMeal,
                                AnimatorUtils.ofTranslationX(0, deltaMealX),
                                AnimatorUtils.ofTranslationY(0, deltaMealY),
                                AnimatorUtils.ofAlpha(1, 0),
                                AnimatorUtils.ofScaleX(1, 0),
                                AnimatorUtils.ofScaleY(1, 0)).setDuration(450)),
                AnimatorUtils.fadeOut(layout).setDuration(50));

        // The listener fires only after the shrink and the 50 ms fade have both played, because
        // they are chained with playSequentially.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutToggle.setSelected(false);
                // The state flag is cleared and the overlay hidden before any callback runs, so a
                // dialog opened there sees the menu as closed.
                ViewUtils.setInvisible(layout);

                // Restores the items' translation, scale and alpha, so the next time the overlay
                // appears they are at full size and in place, not shrunk onto the toggle.
                AnimatorUtils.reset(llWater);
                AnimatorUtils.reset(llMeal);

                // onFinished may be null, which is how the no-argument turnOff calls this.
                if (onFinished != null) {
                    onFinished.onComplete();
                }
            }

        });

        animatorSet.start();
    }

}
