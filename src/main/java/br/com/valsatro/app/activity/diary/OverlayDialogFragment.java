/*
 * A full-screen dialog that expands a floating toggle into three animated entries (meal, water,
 * exercise) and collapses them again before acting on a tap. turnOn runs from onCreateView and
 * flies each entry out from the toggle's center. turnOff reverses that, hides the layer, runs an
 * optional callback and dismisses the dialog. The toggle's selected flag is the shared open/closed
 * state read by toggle, hide and canTurnOff. For water, waterCallBack validates the amount, adds
 * it to the diary's model before saving and sends the model through a newly built presenter;
 * setDiaryData or displayError then ends the diary's loading state, and the error path removes the
 * added entry.
 */
package br.com.valsatro.app.activity.diary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import br.com.valsatro.app.R;
import br.com.valsatro.app.fasting.utils.FastingPeriodShared;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.ListWaterFragment;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.WaterModel;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.diary.model.DiarySuggestionResponse;
import br.com.valsatro.app.mvp.diary.presenter.DiaryPresenter;
import br.com.valsatro.app.mvp.diary.view.DiaryView;
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository;
import br.com.valsatro.app.mvp.presentation.common.model.ErrorViewModel;
import br.com.valsatro.app.util.AnimatorUtils;
import br.com.valsatro.app.util.Callback;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverlayDialogFragment extends DialogFragment implements DiaryView {
    private View btnExercise;
    private View btnMeal;
    private View btnWater;
    /**
     * Host fragment that supplies the current date, the model, toasts and the loading indicator.
     * It must be set through setDiary before the view is created, because click handlers and
     * presenter callbacks read it without null checks.
     */
    private DiaryFragment diary;
    /**
     * Model taken from the diary in setDiary. The same instance is passed to the meal and exercise
     * routes and changed in place by waterCallBack.
     */
    private DiaryHomeModel diaryObject;
    private View layout;
    private View layoutToggle;
    private View llExercise;
    private View llMeal;
    private View llWater;
    private DiaryPresenter presenter;
    /**
     * Entry that waterCallBack added to the model ahead of the save, kept so
     * displayError(Throwable) can take it back out if the request fails.
     */
    private WaterModel pendingWater;

    /**
     * The presenter runs work on the io scheduler, posts results on the main thread and reports
     * back through this fragment as its DiaryView. A new presenter is built for each water save,
     * and it is destroyed once setDiaryData or displayError arrives.
     */
    private void initPresenter() {
        this.presenter = new DiaryPresenter(
                new ThreadExecutor(Schedulers.io()),
                new PostThreadExecutor(AndroidSchedulers.mainThread()),
                this,
                new DiaryRepository()
        );
    }

    /**
     * Sets the diary and the overlay theme before the dialog is shown, so both are ready when
     * onCreateView runs.
     */
    public static OverlayDialogFragment newInstance(DiaryFragment diary) {
        OverlayDialogFragment fragment = new OverlayDialogFragment();
        fragment.setDiary(diary);
        fragment.setStyle(STYLE_NORMAL, R.style.TNDialogOverlay);
        return fragment;
    }

    /**
     * True while the menu counts as open. turnOn sets the flag at the start of its animation, and
     * turnOff clears it only when its animation ends, so the flag still reads true while the menu
     * is collapsing.
     */
    public boolean canTurnOff() {
        return this.layoutToggle.isSelected();
    }

    /**
     * Failure path of updateWater. It stops the diary's spinner, shows a connectivity toast,
     * removes the optimistically added water entry from the shared model and drops the presenter.
     */
    @Override
    public void displayError(Throwable err) {
        this.diary.endDiaryLoading();
        this.diary.showToast(R.string.an_unexpected_error_occurred_check_the_internet_and_try_again);
        if (this.pendingWater != null) {
            this.diaryObject.getWaters().remove(this.pendingWater);
            this.pendingWater = null;
        }
        if (this.presenter != null) {
            this.presenter.destroy();
        }
    }

    /**
     * Collapses the menu if it is open, then slides the toggle 200dp down with an anticipate curve
     * over 200ms. It is the reverse of show.
     */
    public void hide() {
        if (canTurnOff()) {
            turnOff();
        }
        AnimatorSet animation = new AnimatorSet();
        float distance = (float) ViewUtils.dpToPx(200);
        AnticipateInterpolator lerp = new AnticipateInterpolator();
        Animator[] animators = new Animator[1];
        animators[0] = AnimatorUtils.of(this.layoutToggle, AnimatorUtils.ofTranslationY(0.0f, distance)).setDuration(200);
        animation.play(AnimatorUtils.together(lerp, animators));
        animation.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent background and MATCH_PARENT (-1) in both dimensions make the dialog cover
        // the whole screen as an overlay.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_diary_overlay_dialog, container);
        this.layout = view.findViewById(R.id.overlay_article_menu);
        this.layoutToggle = view.findViewById(R.id.btn_add_toggle);
        // Starts the flag from the menu layer's current visibility. turnOn, called below, sets it
        // to true anyway.
        this.layoutToggle.setSelected(ViewUtils.isVisible(this.layout));
        this.btnMeal = view.findViewById(R.id.btn_add_meal);
        this.llMeal = view.findViewById(R.id.ll_add_meal);
        this.btnWater = view.findViewById(R.id.btn_add_water);
        this.llWater = view.findViewById(R.id.ll_add_water);
        this.btnExercise = view.findViewById(R.id.btn_add_exercise);
        this.llExercise = view.findViewById(R.id.ll_add_exercise);
        setClickEvents();
        // The dialog opens with the menu already expanding.
        turnOn();
        return view;
    }

    /**
     * Builds a route of the form "diary/<formatted current date>/meal/<selectTab>", so selectTab 2
     * gives ".../meal/2". The bundle carries the start-wizard flag and the shared model.
     */
    public void openAddWizard(int selectTab){
        Bundle params = new Bundle();
        params.putBoolean(DiaryFragment.Companion.getPARAM_START_WIZARD(), true);

        params.putSerializable(ListWaterFragment.OBJECT, this.diaryObject);

        String route = "diary/" + TNUtil.INSTANCE.dateFormatToParam(this.diary.getDateCurrent()) + "/meal/" + selectTab;

        RouTN.route(this.diary.getAppCompatActivity(), route, params);
    }

    public void setClickEvents() {
        this.layoutToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayDialogFragment.this.toggle();
            }
        });
        // A tap on the backdrop collapses the menu, and turnOff then dismisses the dialog.
        this.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayDialogFragment.this.turnOff();
            }
        });
        // The activity is captured once here. Only the meal callback checks it for null before
        // use.
        final FragmentActivity activity = getActivity();
        this.btnMeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action waits for the collapse animation through its callback before logging
                // analytics and navigating. turnOff calls the callback before it asks for
                // dismissal.
                OverlayDialogFragment.this.turnOff(new Callback() {
                    @Override
                    public void onComplete() {
                        Analytics.INSTANCE.customEvent("plg_diary_plus_button_meal");

                        if (activity != null) {
                            DialogHelper.Companion.callAllMealCustomDialog(activity, OverlayDialogFragment.this);
                        }
                    }
                });
            }
        });
        this.btnExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayDialogFragment.this.turnOff(new Callback() {
                    @Override
                    public void onComplete() {
                        Analytics.INSTANCE.customEvent("plg_diary_plus_button_workout");
                        Bundle params = new Bundle();
                        params.putSerializable(ListWaterFragment.OBJECT, OverlayDialogFragment.this.diaryObject);
                        // The exercise route uses the same date segment as openAddWizard and also
                        // passes the shared model.
                        RouTN.route((AppCompatActivity) OverlayDialogFragment.this.getActivity(), "diary/" + TNUtil.INSTANCE.dateFormatToParam(OverlayDialogFragment.this.diary.getDateCurrent()) + "/exercises/add", params);
                    }
                });
            }
        });
        this.btnWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayDialogFragment.this.turnOff(new Callback() {
                    @Override
                    public void onComplete() {
                        Analytics.INSTANCE.customEvent("plg_diary_plus_button_water");
                        // The water dialog receives a title, the default amount text and this
                        // fragment.
                        DialogHelper.Companion.waterOverlayDialog(OverlayDialogFragment.this.getString(R.string.edittext_water_amount_title), OverlayDialogFragment.this.getActivity(), OverlayDialogFragment.this.getActivity().getString(R.string.default_value_water), OverlayDialogFragment.this);
                    }
                });
            }
        });
    }

    public void setDiary(DiaryFragment diary) {
        this.diary = diary;
        this.diaryObject = diary.getDiaryObject();
    }

    @Override
    public void setDiaryData(@NotNull DiaryHomeModel diaryObject) {
        // The incoming model is not used. The diary fetches its day again, keeps it on the device
        // and refreshes itself through update().
        this.diary.endDiaryLoading();
        // Asks the diary to load the day again. Together with the presenter teardown below, this
        // ends the cycle that waterCallBack started.
        this.diary.getDiaryData();
        if (this.presenter != null) {
            this.presenter.destroy();
        }
    }

    /**
     * Slides the toggle up from 200dp below to its resting place with an overshoot over 200ms. It
     * is the reverse of hide.
     */
    public void show() {
        AnimatorSet animation = new AnimatorSet();
        animation.play(AnimatorUtils.together(new OvershootInterpolator(), AnimatorUtils.of(this.layoutToggle, AnimatorUtils.ofTranslationY((float) ViewUtils.dpToPx(200), 0.0f)).setDuration(200)));
        animation.start();
    }

    public void toggle() {
        if (canTurnOff()) {
            turnOff();
        } else {
            turnOn();
        }
    }

    public void turnOff() {
        turnOff(null);
    }

    /**
     * Rotates the toggle to 225° and makes the layer visible before any measuring. Each entry's
     * offset is the toggle center minus the entry center, so setting its translation to that
     * offset stacks it on the toggle. For example, a toggle center x of 540 and a meal center x of
     * 300 give och = 240, so the meal entry starts 240px to the right at scale 0 and alpha 0, then
     * animates back to 0.
     */
    public void turnOn() {
        this.layoutToggle.animate().rotation(225.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();
        ViewUtils.setVisible(this.layout);
        float centerX = ViewUtils.getCenterX(this.layoutToggle);
        float centerY = ViewUtils.getCenterY(this.layoutToggle);
        this.layoutToggle.setSelected(true);
        float och = centerX - ViewUtils.getCenterX(this.llMeal);
        float ocv = centerY - ViewUtils.getCenterY(this.llMeal);
        this.llMeal.setTranslationX(och);
        this.llMeal.setTranslationY(ocv);
        this.llMeal.setAlpha(0.0f);
        this.llMeal.setScaleX(0.0f);
        this.llMeal.setScaleY(0.0f);
        float wch = centerX - ViewUtils.getCenterX(this.llWater);
        float wcv = centerY - ViewUtils.getCenterY(this.llWater);
        this.llWater.setTranslationX(wch);
        this.llWater.setTranslationY(wcv);
        this.llWater.setAlpha(0.0f);
        this.llWater.setScaleX(0.0f);
        this.llWater.setScaleY(0.0f);
        float ech = centerX - ViewUtils.getCenterX(this.llExercise);
        float ecv = centerY - ViewUtils.getCenterY(this.llExercise);
        this.llExercise.setTranslationX(ech);
        this.llExercise.setTranslationY(ecv);
        this.llExercise.setAlpha(0.0f);
        this.llExercise.setScaleX(0.0f);
        this.llExercise.setScaleY(0.0f);
        // Plays a 50ms backdrop fade-in, then all three entries together with an overshoot.
        // Exercise takes 150ms, water 200ms and meal 250ms, so they land one after another.
        AnimatorSet animation = new AnimatorSet();
        Animator[] sequence = new Animator[2];
        sequence[0] = AnimatorUtils.fadeIn(this.layout).setDuration(50);
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
        Animator[] items = new Animator[3];
        items[0] = AnimatorUtils.of(this.llExercise, AnimatorUtils.ofTranslationX(ech, 0.0f), AnimatorUtils.ofTranslationY(ecv, 0.0f), AnimatorUtils.ofAlpha(0.0f, 1.0f), AnimatorUtils.ofScaleX(0.0f, 1.0f), AnimatorUtils.ofScaleY(0.0f, 1.0f)).setDuration(150);
        items[1] = AnimatorUtils.of(this.llWater, AnimatorUtils.ofTranslationX(wch, 0.0f), AnimatorUtils.ofTranslationY(wcv, 0.0f), AnimatorUtils.ofAlpha(0.0f, 1.0f), AnimatorUtils.ofScaleX(0.0f, 1.0f), AnimatorUtils.ofScaleY(0.0f, 1.0f)).setDuration(200);
        items[2] = AnimatorUtils.of(this.llMeal, AnimatorUtils.ofTranslationX(och, 0.0f), AnimatorUtils.ofTranslationY(ocv, 0.0f), AnimatorUtils.ofAlpha(0.0f, 1.0f), AnimatorUtils.ofScaleX(0.0f, 1.0f), AnimatorUtils.ofScaleY(0.0f, 1.0f)).setDuration(250);
        sequence[1] = AnimatorUtils.together(overshootInterpolator, items);
        animation.playSequentially(sequence);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Sets the flag again once the animation ends. It was already set before the
                // animation started.
                OverlayDialogFragment.this.layoutToggle.setSelected(true);
            }
        });
        animation.start();
    }

    /**
     * Recomputes the same offsets and runs them in reverse. Entries shrink back into the toggle
     * with an anticipate curve over 550, 500 and 450ms, and the backdrop then fades out over 50ms.
     * Every collapse ends in dismissal, including one started by the toggle.
     */
    public void turnOff(final Callback completion) {
        this.layoutToggle.animate().rotation(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();
        float centerX = ViewUtils.getCenterX(this.layoutToggle);
        float centerY = ViewUtils.getCenterY(this.layoutToggle);
        float och = centerX - ViewUtils.getCenterX(this.llMeal);
        float ocv = centerY - ViewUtils.getCenterY(this.llMeal);
        float wch = centerX - ViewUtils.getCenterX(this.llWater);
        float wcv = centerY - ViewUtils.getCenterY(this.llWater);
        float ech = centerX - ViewUtils.getCenterX(this.llExercise);
        float ecv = centerY - ViewUtils.getCenterY(this.llExercise);
        AnimatorSet animation = new AnimatorSet();
        Animator[] sequence = new Animator[2];
        Animator[] items = new Animator[3];
        items[0] = AnimatorUtils.of(this.llExercise, AnimatorUtils.ofTranslationX(0.0f, ech), AnimatorUtils.ofTranslationY(0.0f, ecv), AnimatorUtils.ofAlpha(1.0f, 0.0f), AnimatorUtils.ofScaleX(1.0f, 0.0f), AnimatorUtils.ofScaleY(1.0f, 0.0f)).setDuration(550);
        items[1] = AnimatorUtils.of(this.llWater, AnimatorUtils.ofTranslationX(0.0f, wch), AnimatorUtils.ofTranslationY(0.0f, wcv), AnimatorUtils.ofAlpha(1.0f, 0.0f), AnimatorUtils.ofScaleX(1.0f, 0.0f), AnimatorUtils.ofScaleY(1.0f, 0.0f)).setDuration(500);
        items[2] = AnimatorUtils.of(this.llMeal, AnimatorUtils.ofTranslationX(0.0f, och), AnimatorUtils.ofTranslationY(0.0f, ocv), AnimatorUtils.ofAlpha(1.0f, 0.0f), AnimatorUtils.ofScaleX(1.0f, 0.0f), AnimatorUtils.ofScaleY(1.0f, 0.0f)).setDuration(450);
        sequence[0] = AnimatorUtils.together(new AnticipateInterpolator(), items);
        sequence[1] = AnimatorUtils.fadeOut(this.layout).setDuration(50);
        animation.playSequentially(sequence);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the open flag, hides the layer and resets each entry's animated
                // properties so the next turnOn starts from a clean state.
                OverlayDialogFragment.this.layoutToggle.setSelected(false);
                ViewUtils.setInvisible(OverlayDialogFragment.this.layout);
                AnimatorUtils.reset(OverlayDialogFragment.this.llExercise);
                AnimatorUtils.reset(OverlayDialogFragment.this.llWater);
                AnimatorUtils.reset(OverlayDialogFragment.this.llMeal);
                if (completion != null) {
                    completion.onComplete();
                }
                OverlayDialogFragment.this.dismiss();
            }
        });
        animation.start();
    }

    /**
     * Amounts of more than five characters are rejected first (e.g. "100000"), then values of 50
     * or less (e.g. "50"). Only 51 to 99999 reach the save. Integer.parseInt throws on non-numeric
     * text.
     */
    public void waterCallBack(CharSequence s) {
        if(s.length() > 5){
            this.diary.showToast(R.string.edittext_water_amount_error_max);
            return;
        }

        if(Integer.parseInt(s.toString()) <= 50){
            this.diary.showToast(R.string.edittext_water_amount_error_minimum);
            return;
        }

        initPresenter();

        int amount = Integer.parseInt(s.toString());
        Calendar defaultValue = Calendar.getInstance();

        // Stamps the entry with the current local time, converted to the string form that
        // WaterModel stores.
        String currentDate = FastingPeriodShared.Static.localCalendarToInstant(defaultValue);

        final WaterModel requestedObject = new WaterModel(amount,currentDate);

        // The entry is added before the request so updateWater sends the full list with it.
        // pendingWater lets displayError undo the addition.
        this.diaryObject.getWaters().add(requestedObject);
        this.pendingWater = requestedObject;

        this.presenter.updateWater(this.diaryObject);

        // The spinner is stopped again in setDiaryData or displayError.
        this.diary.loadingDiary();

        Analytics.INSTANCE.addWater();
    }

    /**
     * The remaining DiaryView callbacks do nothing in this dialog.
     */
    @Override
    public void displayBlockingLoading() {
    }

    @Override
    public void displayError(@Nullable ErrorViewModel errorViewModel) {
    }

    @Override
    public void displayLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setDiaryRecommendations(@NotNull DiarySuggestionResponse diarySuggestionResponse) {
    }

    @Override
    public void showToast(int message) {
    }
}
