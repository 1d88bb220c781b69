/*
 * The day is fetched on every resume, and each change goes through the same load path. The Single
 * from DiaryRepository runs on the io scheduler, comes back on the main thread and ends in
 * setDiary or displayError, with its subscription kept in the fragment's disposables. An added
 * entry is held in pendingWater until the answer arrives, so a failed save can take it back out of
 * the day. A removal only stamps the entry before the day is sent. The list shows only those
 * entries of the day that carry no removal stamp.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.event.BusEvent;
import br.com.valsatro.app.fasting.utils.FastingPeriodShared;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.screens.diary.DiaryHomeModel;
import br.com.valsatro.app.material.screens.diary.WaterModel;
import br.com.valsatro.app.mvp.dietplan.repository.DiaryRepository;
import br.com.valsatro.app.util.DialogHelper;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialogConfirm;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Water list screen for one diary day, hosted by MainDrawerActivity. Adding or removing an entry
 * saves the whole day through DiaryRepository, and the day the server answers is shown again.
 */
public class ListWaterFragment extends ScreenFragment {

    /**
     * Bundle and intent key of a serialized DiaryHomeModel.
     */
    public static final String OBJECT = "OBJECT";

    /**
     * Entries the adapter shows, rebuilt from the day on every answer; the adapter reads it by
     * position.
     */
    private final List<WaterModel> waters = new ArrayList<>();
    private DiaryRepository repository;
    /**
     * Last day the server answered, null until the first load ends; edits go into its water list
     * in place before a save.
     */
    private DiaryHomeModel diaryHomeModel;
    /**
     * Entry added but not yet confirmed; setDiary clears it on success, displayError removes it
     * from the day on failure.
     */
    private WaterModel pendingWater;
    private WaterAdapter adapter;
    private TextView noWaterText;
    private View loading;
    private Date date;

    public static void open(AppCompatActivity activity, Date date) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "ListWaterFragment");
        intent.putExtra("internal_key", true);
        // The date travels as milliseconds, which getDate turns back into a Date.
        intent.putExtra(ExercisesFragment.PARAM_DATE, date.getTime());
        activity.startActivity(intent);
    }

    /**
     * Read once from the intent; a missing extra falls back to now.
     */
    private Date getDate() {
        if (date == null) {
            // -1 stands for an absent extra.
            long paramDate = getAppCompatActivity().getIntent().getLongExtra(ExercisesFragment.PARAM_DATE, -1);
            date = paramDate == -1 ? new Date() : new Date(paramDate);
        }
        return date;
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_water_list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        repository = new DiaryRepository();

        ActionBar supportActionBar = getAppCompatActivity().getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setSubtitle(TNUtil.INSTANCE.dateFormatLocaleUser(getDate()));
        }
        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(getString(R.string.water_list_title));

        View view = inflater.inflate(R.layout.fragment_list_water, container, false);
        noWaterText = view.findViewById(R.id.no_water_view);
        loading = view.findViewById(R.id.list_water_loading);
        RecyclerView recyclerWater = view.findViewById(R.id.water_list);
        recyclerWater.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WaterAdapter();
        recyclerWater.setAdapter(adapter);
        // The add button only opens the amount dialog; askAmount ignores taps until a day has
        // loaded.
        view.findViewById(R.id.fab_add_water).setOnClickListener(v -> askAmount());
        return view;
    }

    /**
     * The day is reloaded on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The spinner stays up until setDiary or displayError hides it.
        loading.setVisibility(View.VISIBLE);
        load(repository.findDiaryDay(TNUtil.INSTANCE.dateFormatToParam(getDate())));
    }

    private void load(Single<DiaryHomeModel> request) {
        // Work runs on the io scheduler, and results return on the main thread, where the view is
        // touched.
        disposables.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setDiary, this::displayError));
    }

    private void save() {
        loading.setVisibility(View.VISIBLE);
        // The whole day is sent, edits included, and the server's answer replaces the local day
        // through setDiary.
        load(repository.updateDiary(diaryHomeModel));
    }

    private void setDiary(DiaryHomeModel diaryHomeModel) {
        // Answers that arrive after the fragment has left are dropped.
        if (!isAdded()) {
            return;
        }
        this.diaryHomeModel = diaryHomeModel;
        // A successful answer confirms any pending entry, so a later error does not remove it.
        pendingWater = null;
        waters.clear();
        for (WaterModel water : diaryHomeModel.getWaters()) {
            // Entries stamped as removed stay in the day model but leave the list.
            if (water.getRemoved() == null) {
                waters.add(water);
            }
        }
        adapter.notifyDataSetChanged();
        noWaterText.setVisibility(waters.isEmpty() ? View.VISIBLE : View.GONE);
        loading.setVisibility(View.GONE);
    }

    private void displayError(Throwable error) {
        // An entry whose save failed leaves the day, so a later save does not send it again.
        if (pendingWater != null) {
            // This runs before the isAdded check, so the day model loses the failed entry even
            // when the view is gone.
            diaryHomeModel.getWaters().remove(pendingWater);
            pendingWater = null;
        }
        if (!isAdded()) {
            return;
        }
        loading.setVisibility(View.GONE);
        // The error is shown by whoever listens for the error event, with the code DialogHelper
        // derives from the throwable.
        EventBus.getDefault().post(new BusEvent(DialogHelper.Companion.errorCode(error), ValsaTroApplication.DIALOG_ERROR_BUS_EVENT_NAME));
    }

    /**
     * Nothing can be added before the day has loaded.
     */
    private void askAmount() {
        // addWater appends to the loaded day, so the dialog waits for it.
        if (diaryHomeModel == null) {
            return;
        }
        final EditText field = new EditText(getContext());
        // The field takes digits, and addWater allows at most five of them, so the parse below
        // cannot overflow an int.
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setText(R.string.default_value_water);
        field.setSelectAllOnFocus(true);
        new AlertDialog.Builder(requireContext()).setTitle(R.string.edittext_water_amount_title).setView(field)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> addWater(field.getText().toString()))
                .show();
    }

    /**
     * Accepts 51 to 99999 ml, as the diary's add overlay does. The entry is stamped with this
     * day at the current time.
     */
    private void addWater(String text) {
        if (text.isEmpty()) {
            return;
        }
        // Rejected before parsing: "100000" fails here, "99999" passes on.
        if (text.length() > 5) {
            Toast.makeText(getContext(), R.string.edittext_water_amount_error_max, Toast.LENGTH_LONG).show();
            return;
        }
        int amount = Integer.parseInt(text);
        // 50 is rejected, 51 accepted.
        if (amount <= 50) {
            Toast.makeText(getContext(), R.string.edittext_water_amount_error_minimum, Toast.LENGTH_LONG).show();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TNUtil.INSTANCE.setCurrentHour(getDate()));
        pendingWater = new WaterModel(amount, FastingPeriodShared.Static.localCalendarToInstant(calendar));
        // Added to the day so the save sends it; pendingWater lets displayError take it back out.
        diaryHomeModel.getWaters().add(pendingWater);
        save();
        // Logged when the save starts, before the server answers.
        Analytics.INSTANCE.addWater();
    }

    /**
     * The entry is stamped as removed and the whole day is sent; the server drops it.
     */
    private void confirmRemove(final WaterModel water) {
        TNDialogConfirm dialogConfirm = new TNDialogConfirm(getContext());
        dialogConfirm.setTitle(getString(R.string.attention));
        dialogConfirm.setMsg(R.string.water_list_delete_alert_msg);
        dialogConfirm.setConfirmTxt(getString(R.string.yes));
        dialogConfirm.setCancelTxt(getString(R.string.no));
        dialogConfirm.setOnConfirmListener(new TNDialogConfirm.OnConfirmListener() {
            @Override
            public boolean onConfirm(TNDialogConfirm dialog) {
                // The removal stamp is the current moment, not the diary day.
                water.setRemoved(FastingPeriodShared.Static.calendarToInstant(Calendar.getInstance()));
                save();
                return true;
            }

            @Override
            public void onCancel(TNDialogConfirm dialog) {
            }
        });
        dialogConfirm.show();
    }

    private class WaterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the row needs no fields
            // of its own.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_water_log, parent, false)) {
            };
        }

        /**
         * The time is the HH:mm of the entry's "yyyy-MM-ddTHH:mm:ssZ" date.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final WaterModel water = waters.get(position);
            // Characters 11 to 15 of the date, so an entry dated ...T08:30:00Z shows 08:30; a date
            // shorter than 16 characters shows no time.
            String time = water.getDate().length() >= 16 ? water.getDate().substring(11, 16) : "";
            ((TextView) holder.itemView.findViewById(R.id.text_water_amount)).setText(getString(R.string.water_amount_ml, water.getAmount()));
            ((TextView) holder.itemView.findViewById(R.id.text_water_time)).setText(time);
            // The listener holds this row's entry itself, not its position.
            holder.itemView.findViewById(R.id.image_water_delete).setOnClickListener(v -> confirmRemove(water));
        }

        @Override
        public int getItemCount() {
            return waters.size();
        }
    }
}
