/*
 * Shows one diary day's exercises in a list, lets the user flag an entry as removed after
 * confirming, and lets them edit the day's exercise duration goal. onCreateView reads an optional
 * DiaryHomeModel from the launching intent, builds the presenter and wires the toolbar, menu and
 * add button. Each onResume shows the loading view and asks the presenter for the day, and
 * setExerciseRealizedList stores the returned model and redraws through loadData. Edits show the
 * loading view and the presenter callbacks hide it, each callback returning early once the
 * fragment is detached.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.fasting.utils.FastingPeriodShared;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.renderers.SubscribeBannerRenderer;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.material.screens.diary.DiaryFragment;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.ExerciseList;
import br.com.valsatro.app.material.screens.diary.ExerciseView;
import br.com.valsatro.app.material.screens.diary.UpdateExerciseRequest;
import br.com.valsatro.app.material.screens.diary.UpdateRecommendationResponse;
import br.com.valsatro.app.material.screens.exercises.ExerciseAdapter;
import br.com.valsatro.app.material.screens.exercises.ExercisePresenter;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository;
import br.com.valsatro.app.util.DateUtils;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class ExercisesFragment extends ScreenFragment implements ExerciseView, ExerciseAdapter.DeleteExerciseClickListener {

    /**
     * getDate reads only this key, as epoch milliseconds; open writes it, while openWithObject
     * writes the date under DiaryFragment's key.
     */
    public static String PARAM_DATE = "PARAM_DATE";
    private FloatingActionButton addExercise;
    private View includeLoading;
    /**
     * Set from the intent extra or by setExerciseRealizedList; it stays null until one of them
     * supplies it, which the menu click checks for before using it.
     */
    private DiaryHomeModel diaryHomeModel;
    private ExerciseAdapter exerciseAdapter;
    private RecyclerView recyclerExercises;
    private TextView noViewText;
    private ExercisePresenter presenter;
    /**
     * Cached by getDate, so every later call in this fragment's life uses the same day.
     */
    private Date date;

    /**
     * Resolves the date once; -1 marks a missing extra and falls back to the current time, while
     * any other value, including 0, is taken as epoch milliseconds.
     */
    private Date getDate() {
        if (date == null) {
            long paramDate = getAppCompatActivity().getIntent().getLongExtra(PARAM_DATE, -1);
            date = paramDate == -1 ? new Date() : new Date(paramDate);
        }
        return date;
    }

    /**
     * The adapter and layout manager are created only on the first call, so later reloads only
     * swap the list. A null exercise list shows the empty text and leaves the adapter's previous
     * items in place; an empty list shows the text and hands the adapter the empty list.
     */
    private void loadData() {

        if (exerciseAdapter == null) {
            exerciseAdapter = new ExerciseAdapter();
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerExercises.setLayoutManager(mLayoutManager);
            recyclerExercises.setAdapter(exerciseAdapter);
            recyclerExercises.setHasFixedSize(false);
        }

        if (diaryHomeModel.getExercises() != null) {
            if (diaryHomeModel.getExercises().size() <= 0) {
                noViewText.setVisibility(View.VISIBLE);
            } else {
                noViewText.setVisibility(View.GONE);
            }

            exerciseAdapter.setListView(diaryHomeModel.getExercises(), getContext(), this);
        } else {
            noViewText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * date must be non-null because its getTime is stored as the extra; fragment_key selects this
     * screen inside MainDrawerActivity.
     */
    public static void open(Activity activity, java.util.Date date) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ExercisesFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(PARAM_DATE, date.getTime());
        activity.startActivity(intent);
    }

    /**
     * The model goes under ListWaterFragment.OBJECT, the same key onCreateView reads back with
     * getSerializableExtra, so the screen can show data before the first reload finishes.
     */
    public static void openWithObject(AppCompatActivity activity, Date date, DiaryHomeModel object) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ExercisesFragment");
        intent.putExtra("internal_key", true);
        intent.putExtra(ListWaterFragment.OBJECT, object);
        intent.putExtra(DiaryFragment.Companion.getPARAM_DATE(), date.getTime());
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_exercises;
    }

    /**
     * Only hides the loading view; the list itself is not touched here.
     */
    @Override
    public void addExercise(@NotNull DiaryHomeModel diaryHomeModel) {
        if (!isAdded()) {
            return;
        }

        includeLoading.setVisibility(View.GONE);
    }

    /**
     * Accepts whole minutes from 1 to 1440. For example, "0" shows the greater-than-zero toast,
     * "90" sends a request for 90, and "abc" keeps the default and shows the less-than toast.
     */
    public void addExerciseTotal(CharSequence totalExercise) {
        if (!isAdded()) {
            return;
        }

        int quantity = 1441;
        try {
            quantity = Integer.parseInt(totalExercise.toString());
        } catch (Exception e) {
            // Unparsable input keeps 1441 and fails the upper-bound check below
        }

        if (quantity < 1) {
            Toast.makeText(ValsaTroApplication.activity, R.string.choose_a_time_greater_than_zero, Toast.LENGTH_LONG).show();
        } else if (quantity > 1440) {
            Toast.makeText(ValsaTroApplication.activity, getResources().getString(R.string.choose_a_time_less_than_minutes, 1440), Toast.LENGTH_LONG).show();
        } else {
            includeLoading.setVisibility(View.VISIBLE);
            // Parsing again cannot fail here, because any value reaching this branch came from a
            // successful parse; the 1441 default never passes the bound checks.
            int amount = Integer.parseInt(totalExercise.toString());
            UpdateExerciseRequest request = new UpdateExerciseRequest(amount);
            presenter.updateExerciseTime(request, amount);
        }
    }

    @Override
    public void deleteExercise(@NotNull DiaryHomeModel diaryHomeModel) {
        if (!isAdded()) {
            return;
        }

        includeLoading.setVisibility(View.GONE);
    }

    /**
     * Only hides the loading view and posts the error code on the default EventBus under the
     * dialog-error event name; showing it is left to whoever subscribes to that event.
     */
    @Override
    public void displayError(Throwable error) {
        if (!isAdded()) {
            return;
        }

        includeLoading.setVisibility(View.GONE);
        BusEvent busEvent = new BusEvent(DialogHelper.Static.errorCode(error), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
        EventBus.getDefault().post(busEvent);
    }

    /**
     * position comes from the adapter's delete click. Confirming sets a removed timestamp of now
     * on that entry instead of dropping it from the list, then sends the whole model to the
     * presenter.
     */
    @Override
    public void exerciseDeleteClick(final int position) {
        TNDialogConfirm dialogConfirm = new TNDialogConfirm(getContext());

        dialogConfirm.setTitle(getString(R.string.attention));
        dialogConfirm.setMsg(R.string.diary_list_exercise_alert_msg);
        dialogConfirm.setConfirmTxt(getString(R.string.yes));
        dialogConfirm.setCancelTxt(getString(R.string.no));
        dialogConfirm.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
            @Override
            public boolean onConfirm(TNDialogConfirm dialog) {

                if (diaryHomeModel.getExercises() != null && diaryHomeModel.getExercises().size() > 0) {
                    diaryHomeModel.getExercises().get(position).setRemoved(FastingPeriodShared.Static.calendarToInstant(Calendar.getInstance()));
                    presenter.removeExercise(diaryHomeModel);
                    includeLoading.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public void onCancel(TNDialogConfirm dialog) {
            }
        });
        dialogConfirm.show();
    }

    /**
     * Adds one item at runtime; tapping it opens the duration dialog pre-filled with the plan's
     * exercise duration, cast to int. When offline or before the model has loaded, the tap is
     * still consumed but nothing opens.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem menuItem = menu.add(R.string.add);
        menuItem.setIcon(R.drawable.vector_vertical_dots);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (TNUtil.isOnline() && diaryHomeModel != null) {
                    // This fragment is passed to the dialog, and the value shown comes from the
                    // plan that setExerciseAmount updates.
                    DialogHelper.Static.exerciseFragmentDialog(ExercisesFragment.this.getString(R.string.edittext_exercises_amount_title), getActivity(), String.valueOf((int) diaryHomeModel.getPlan().getExerciseDuration()), ExercisesFragment.this);
                }

                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The launch extra is optional; without it diaryHomeModel stays null until the first
        // reload returns.
        if (getAppCompatActivity().getIntent().hasExtra(ListWaterFragment.OBJECT)) {
            this.diaryHomeModel = (DiaryHomeModel) getAppCompatActivity().getIntent().getSerializableExtra(ListWaterFragment.OBJECT);
        }

        // Presenter work runs on the io scheduler and its results are posted on the Android main
        // thread, which is why the callbacks can touch views directly.
        presenter = new ExercisePresenter(new ThreadExecutor(Schedulers.io()), new PostThreadExecutor(AndroidSchedulers.mainThread()), this, new DiaryRepository());

        final ActionBar supportActionBar = getAppCompatActivity().getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.exercises);
            supportActionBar.setSubtitle(TNUtil.INSTANCE.dateFormatLocaleUser(getDate()));
        }

        setHasOptionsMenu(true);
        // Assumes the host is a MainDrawerActivity; any other host would fail this cast.
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.toolbar_title_menu_label_exercises));
        }

        View view = inflater.inflate(R.layout.fragment_exercises, null);
        noViewText = view.findViewById(R.id.no_items_view);
        recyclerExercises = view.findViewById(R.id.exercise_list);
        addExercise = view.findViewById(R.id.fab_add_exercise);
        includeLoading = view.findViewById(R.id.list_exercise_loading);
        // Routes to the add screen at a path built from the formatted day, passing the current
        // model, which may still be null, in the bundle.
        addExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(ListWaterFragment.OBJECT, diaryHomeModel);
                RouTN.route(ExercisesFragment.this.getAppCompatActivity(), "diary/" + DateUtils.INSTANCE.formatToMySQLDate(getDate()) + "/exercises/add", bundle);
            }
        });

        SubscribeBannerRenderer.render(getAppCompatActivity(), view);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow is handled as a back press; every other item falls through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads on every resume, which is how the list refreshes after returning from the add
     * screen. The toolbar back title is set here as well as in onCreateView.
     */
    @Override
    public void onResume() {
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.toolbar_title_menu_label_exercises));
        }

        super.onResume();

        includeLoading.setVisibility(View.VISIBLE);
        presenter.findDiaryDay(TNUtil.INSTANCE.dateFormatToParam(getDate()));
    }

    /**
     * Both the goal and the plan durations are updated locally so the menu dialog shows the new
     * amount without a reload.
     */
    @Override
    public void setExerciseAmount(@NotNull UpdateRecommendationResponse response, int amount) {
        if (!isAdded()) {
            return;
        }

        diaryHomeModel.getGoals().getExercises().setDuration(amount);
        diaryHomeModel.getPlan().setExerciseDuration(amount);
        includeLoading.setVisibility(View.GONE);

        Snackbar.make(getView(), R.string.updated_exercises, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only hides the loading view; the displayed list is driven by setExerciseRealizedList
     * instead.
     */
    @Override
    public void setExerciseList(@NotNull ExerciseList exerciseList) {
        if (!isAdded()) {
            return;
        }

        includeLoading.setVisibility(View.GONE);
    }

    /**
     * A non-null result replaces the model and redraws. A null result is reported like a failed
     * request, with a generic Throwable posted through the same error event as displayError.
     */
    @Override
    public void setExerciseRealizedList(DiaryHomeModel diaryHomeModel) {
        if (!isAdded()) {
            return;
        }

        if (diaryHomeModel != null) {
            this.diaryHomeModel = diaryHomeModel;
            loadData();
            includeLoading.setVisibility(View.GONE);
        } else {
            includeLoading.setVisibility(View.GONE);
            BusEvent busEvent = new BusEvent(DialogHelper.Static.errorCode(new Throwable("response error")), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
            EventBus.getDefault().post(busEvent);
        }
    }
}
