/*
 * Shows a searchable list of exercises and lets the user log one, with a duration in minutes,
 * against a diary day. onCreateView reads the diary model and date from the launching intent,
 * shows the loading view and asks the presenter for the exercises. setExerciseList fills the
 * adapter and keeps a full copy in exerciseItemApiList, which SearchQueryListener filters and
 * hands back through updateList. Tapping a row opens an amount dialog, and addExerciseItem checks
 * the minutes before the adapter appends a log to the diary model and sends it to the presenter.
 * On success the screen closes; on error the appended log is removed and an error event is posted.
 */
package br.com.valsatro.app.material.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.ExerciseItemApi;
import br.com.valsatro.app.material.screens.diary.ExerciseList;
import br.com.valsatro.app.material.screens.diary.ExerciseView;
import br.com.valsatro.app.material.screens.diary.ExercisesLog;
import br.com.valsatro.app.material.screens.diary.UpdateRecommendationResponse;
import br.com.valsatro.app.material.screens.exercises.ExercisePresenter;
import br.com.valsatro.app.mvp.di.PostThreadExecutor;
import br.com.valsatro.app.mvp.di.ThreadExecutor;
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository;
import br.com.valsatro.app.util.DateUtils;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.RateHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class ExercisesAddFragment extends ScreenFragment implements ExerciseView {

    /**
     * Created only in setExerciseList, so it stays null until the exercise list arrives;
     * updateList ignores calls made before then.
     */
    private ExercisesAdapter mAdapter;

    private RecyclerView recyclerView;

    private ExercisePresenter presenter;

    private TextView emptyState;

    private TextView emptySearch;

    private View loadingView;

    /**
     * Filled lazily by getDate and then reused for every later log.
     */
    private Date date;

    /**
     * Diary model passed in the intent; new exercise logs are appended to its list and the whole
     * object is sent to the presenter.
     */
    private DiaryHomeModel diaryObject;

    /**
     * The log that addExercise appended most recently, kept so displayError can take it back out
     * of diaryObject when the request fails.
     */
    private ExercisesLog pendingExercise;

    /**
     * Every exercise received so far, unfiltered; search reads from here while the adapter holds
     * only the current matches.
     */
    List<ExerciseItemApi> exerciseItemApiList = new ArrayList<>();

    public ExercisesAddFragment() {
        super();
    }

    /**
     * Reads the PARAM_DATE extra once; when it is missing, the default of -1 falls back to the
     * current time. The result is cached, so later intent changes are ignored.
     */
    private Date getDate() {
        if (date == null) {
            long longDate = getAppCompatActivity().getIntent().getLongExtra(ExercisesFragment.PARAM_DATE, -1);
            date = longDate == -1 ? new Date() : new Date(longDate);
        }
        return date;
    }

    /**
     * Starts MainDrawerActivity with keys naming this fragment, plus the diary model and the date
     * as epoch milliseconds, which onCreateView and getDate read back.
     */
    public static void open(Activity activity, Date date, DiaryHomeModel diaryObject) {
        Intent i = new Intent(activity, MainDrawerActivity.class);
        i.putExtra("fragment_key", "ExercisesAddFragment");
        i.putExtra("internal_key", true);
        i.putExtra(ListWaterFragment.OBJECT, diaryObject);
        i.putExtra(ExercisesFragment.PARAM_DATE, date.getTime());
        activity.startActivity(i);
    }

    /**
     * Inflates the search menu, styles the query field in white with the Poppins font and routes
     * query text to SearchQueryListener.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getActivity().getString(R.string.name_exercise_));

        AutoCompleteTextView searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.WHITE);
        searchEditText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.poppins_regular));

        // Expanding here opens the search field as soon as the menu is built, so the user can type
        // straight away.
        searchItem.expandActionView();

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Null-checked because the inflated menu may not contain this item; on collapse it
                // is hidden when present.
                if (menu.findItem(R.id.item_add_group) != null) {
                    menu.findItem(R.id.item_add_group).setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchQueryListener(this));

    }

    /**
     * Replaces the adapter contents with the filtered matches. It returns early when the fragment
     * is detached or the adapter is not built yet. An empty result shows emptySearch rather than
     * emptyState, so "no match" looks different from "no exercises at all".
     */
    final void updateList(List<ExerciseItemApi> exerciseList) {
        if (!isAdded()) return;

        if (mAdapter == null) return;

        mAdapter.clear();
        if (exerciseList.isEmpty()) {
            emptyState.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptySearch.setVisibility(View.VISIBLE);
        } else {
            mAdapter.addAll(exerciseList);
            emptyState.setVisibility(View.GONE);
            emptySearch.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_exercises, null);

        // When the extra is missing, diaryObject stays null: an error event is posted but the list
        // still loads, and the adapter's addExercise later refuses to log.
        if (getAppCompatActivity().getIntent().hasExtra(ListWaterFragment.OBJECT)) {
            diaryObject = (DiaryHomeModel) getAppCompatActivity().getIntent().getSerializableExtra(ListWaterFragment.OBJECT);
        }
        if (diaryObject == null) {
            EventBus.getDefault().post(new BusEvent(DialogHelper.Companion.errorCode(new Throwable("response error")), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME));
        }
        setHasOptionsMenu(true);

        // The cast relies on the host being MainDrawerActivity, which is the activity that open
        // launches.
        if (getActivity() != null) {
            ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.add_exercise));
        }

        recyclerView = view.findViewById(R.id.recycler_exercises);
        emptyState = view.findViewById(R.id.text_empty_state);
        emptySearch = view.findViewById(R.id.text_empty_search);
        loadingView = view.findViewById(R.id.list_add_exercise_loading);

        recyclerView.setHasFixedSize(true);
        loadingView.setVisibility(View.VISIBLE);

        // The presenter gets an io-scheduler executor for its work and a main-thread executor for
        // posting results back to this view.
        presenter = new ExercisePresenter(
                new ThreadExecutor(Schedulers.io()),
                new PostThreadExecutor(AndroidSchedulers.mainThread()),
                this,
                new DiaryRepository());

        // The loading view shown above stays visible until one of the presenter callbacks hides
        // it.
        presenter.listExercise();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the whole activity; the search item re-requests the options menu and
        // consumes the click.
        switch (item.getItemId()) {
            case (android.R.id.home):
                getAppCompatActivity().finish();
                return true;
            case (R.id.item_search):
                setHasOptionsMenu(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called once a log sent by the adapter's addExercise has been saved; the screen closes,
     * returning to whatever started it.
     */
    @Override
    public void addExercise(@NotNull DiaryHomeModel diaryHomeModelApi) {

        if (!isAdded())
            return;

        loadingView.setVisibility(View.GONE);

        getAppCompatActivity().finish();

    }

    /**
     * Only hides the loading view; nothing else on this screen changes.
     */
    @Override
    public void deleteExercise(@NotNull DiaryHomeModel diaryHomeModelApi) {

        if (!isAdded())
            return;

        loadingView.setVisibility(View.GONE);

    }

    /**
     * Only hides the loading view.
     */
    @Override
    public void setExerciseRealizedList(@NotNull DiaryHomeModel diaryHomeModelApi) {

        if (!isAdded())
            return;

        loadingView.setVisibility(View.GONE);

    }

    /**
     * Builds a fresh layout manager and adapter on each call. It shows emptyState when the
     * returned list is empty and the list otherwise.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void setExerciseList(@NotNull ExerciseList exerciseList) {

        if (!isAdded())
            return;

        // Appended rather than replaced, so each call adds to what earlier calls stored.
        exerciseItemApiList.addAll(exerciseList.getExercises());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new ExercisesAdapter();
        recyclerView.setAdapter(mAdapter);

        if (exerciseList.getExercises().isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptySearch.setVisibility(View.GONE);
        } else {
            mAdapter.addAll(exerciseList.getExercises());
            recyclerView.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            emptySearch.setVisibility(View.GONE);
        }

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only hides the loading view; the response and typeAmount are not used here.
     */
    @Override
    public void setExerciseAmount(@NotNull UpdateRecommendationResponse response, int typeAmount) {

        if (!isAdded())
            return;

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Rolls back the optimistically appended log so a later add does not resend it, then posts the
     * error for the dialog handler. A null model or list skips the rollback, but pendingExercise
     * is still cleared.
     */
    @Override
    public void displayError(Throwable error) {

        if (!isAdded()) return;

        loadingView.setVisibility(View.GONE);

        if (pendingExercise != null && diaryObject != null && diaryObject.getExercises() != null) {
            diaryObject.getExercises().remove(pendingExercise);
        }
        pendingExercise = null;

        BusEvent busEvent = new BusEvent(DialogHelper.Companion.errorCode(error), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME);
        EventBus.getDefault().post(busEvent);
    }

    /**
     * Accepts 1 to 1440 minutes (one day) before logging. For example, "90" passes, and "0" or
     * "-5" shows the greater-than-zero toast. Text such as "abc" or "" fails to parse, keeps 1441
     * and gets the less-than toast, as does "2000".
     */
    public void addExerciseItem(ExerciseItemApi description, CharSequence amount) {

        // Unparsable input falls back to a value above the limit
        int parsedAmount = 1441;
        try {
            parsedAmount = Integer.parseInt(amount.toString());
        } catch (Exception ex) {

        }

        if (parsedAmount < 1) {
            Toast.makeText(ValsaTroApplication.activity, R.string.choose_a_time_greater_than_zero, Toast.LENGTH_LONG).show();
            return;
        }

        if (parsedAmount > 1440) {
            Toast.makeText(ValsaTroApplication.activity, getResources().getString(R.string.choose_a_time_less_than_minutes, 1440), Toast.LENGTH_LONG).show();
            return;
        }

        // Passes the original text on; the adapter parses it again, which succeeds because it
        // already parsed here.
        mAdapter.addExercise(description, amount.toString());
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_add_exercises;
    }

    /**
     * Holds the exercises currently shown; each row click opens the duration dialog for its item.
     */
    public class ExercisesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LinkedList<ExerciseItemApi> list = new LinkedList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ExerciseViewHolder(inflater.inflate(R.layout.exercise_add_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The listener is set again on every bind, so a recycled holder always acts on the
            // item now at its position.
            ExerciseItemApi exerciseItemApi = list.get(position);

            holder.itemView.findViewById(R.id.linear_exercise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks that arrive after the fragment has lost its activity.
                    if (getAppCompatActivity() == null) return;

                    // The dialog is prefilled with "15" and is given this fragment and the tapped
                    // item.
                    DialogHelper.Companion.exerciseOverlayDialog(getString(R.string.edittext_exercises_amount_title),
                            getActivity(), "15", ExercisesAddFragment.this, exerciseItemApi);

                }
            });
            ((TextView) holder.itemView.findViewById(R.id.text_exercise_description)).setText(exerciseItemApi.getDescription());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void add(ExerciseItemApi item) {
            this.list.add(item);
            // notifyDataSetChanged redraws the whole list rather than animating single rows.
            notifyDataSetChanged();
        }

        public void addAll(List<ExerciseItemApi> items) {
            this.list.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Builds a log from the diary day, the duration and the exercise id, and appends it to the
         * model's list, creating the list if it is null. It records the log as pending, sends the
         * whole model to the presenter and shows the loading view until a callback arrives.
         */
        public void addExercise(ExerciseItemApi item, CharSequence amount) {

            // Without a model there is nothing to post to, so it stops and reports an error
            // instead.
            if (diaryObject == null) {
                loadingView.setVisibility(View.GONE);
                EventBus.getDefault().post(new BusEvent(DialogHelper.Companion.errorCode(new Throwable("response error")), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME));
                return;
            }

            // The counter is given today's date, not the diary day from getDate.
            RateHelper.incrementDaysExerciseNumber(getAppCompatActivity(), new Date());

            ExercisesLog exersiseParse = new ExercisesLog();
            // getDate() is the diary day chosen in open, which may differ from today.
            exersiseParse.setDate(DateUtils.INSTANCE.formatToMySQLDate(getDate()));
            exersiseParse.setDuration(Integer.parseInt(amount.toString()));
            exersiseParse.getExerciseDetail().setId(item.getId());

            if (diaryObject.getExercises() == null) {
                List<ExercisesLog> exercisesLogList = new ArrayList<>();
                exercisesLogList.add(exersiseParse);
                diaryObject.setExercises(exercisesLogList);
            } else {
                diaryObject.getExercises().add(exersiseParse);
            }

            // Set before the presenter call so an error callback can find and remove this log.
            pendingExercise = exersiseParse;
            presenter.addExercise(diaryObject);

            loadingView.setVisibility(View.VISIBLE);
        }

        public void clear() {
            this.list.clear();
            notifyDataSetChanged();
        }

        public class ExerciseViewHolder extends RecyclerView.ViewHolder {

            public ExerciseViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
