/*
 * Shows the days of one training. onCreateView reads the id, fills the title from the preload, and
 * calls load(). load fetches the training, and showResult moves the answer to the UI thread, where
 * the days replace the list and DaysAdapter draws them. The days list is shared between showResult
 * and the adapter and is only changed on the UI thread, just before notifyDataSetChanged. Tapping
 * the error text calls load again.
 */
package br.com.valsatro.app.material.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNtextUtil;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The days of one training (GET trainings/{id}); a tap on a day plays it (route
 * "training/{id}/{day}"). The training's card may come along in the "preload" extra as
 * {"training": {...}}, so its name shows before the days arrive.
 */
public class TrainingDayFragment extends ScreenFragment {

    private static final String TRAINING_ID = "training_id";

    /**
     * The adapter's backing data: replaced as a whole on each successful load and never changed
     * elsewhere.
     */
    private final List<LinkedTreeMap> days = new ArrayList<>();
    private DaysAdapter adapter;
    private TextView textDescription;
    private TextView textError;
    private ProgressBar progress;
    private int trainingId;

    /**
     * The bundle is copied first and the training id after, so the id argument wins over any id in
     * the bundle.
     */
    public static void open(AppCompatActivity activity, int trainingId, Bundle bundle) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "TrainingDayFragment");
        intent.putExtra("internal_key", true);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(TRAINING_ID, trainingId);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_training_day;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_day, container, false);
        Intent intent = getActivity().getIntent();
        // Without the extra the id is 0, and the request becomes "trainings/0".
        trainingId = intent.getIntExtra(TRAINING_ID, 0);
        textDescription = view.findViewById(R.id.text_training_day_description);
        progress = view.findViewById(R.id.progress_training_day);
        textError = view.findViewById(R.id.text_training_day_error);
        // The error text doubles as the retry button: a tap hides it and requests again.
        textError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_training_day);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DaysAdapter();
        recyclerView.setAdapter(adapter);

        // Shows the preloaded name at once. With no preload, the title falls back to the trainings
        // label and the description text is empty.
        showTraining(JsonUtil.getObject(JsonUtil.fromString(intent.getStringExtra("preload")), "training"));
        // Runs after the adapter is attached, so a quick answer has a list to fill.
        load();
        return view;
    }

    /** The training's name ("description", as on its card) in the toolbar and its "text" above the days. */
    private void showTraining(LinkedTreeMap training) {
        // "description" holds the name shown in the toolbar, not the longer "text" shown above the
        // days.
        String name = JsonUtil.getString(training, "description", getString(R.string.menu_label_trainings));
        ((MainDrawerActivity) getActivity()).setToolbarBackTitle(TNtextUtil.Companion.setTNText(name));
        textDescription.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(training, "text")));
    }

    private void load() {
        progress.setVisibility(View.VISIBLE);
        textError.setVisibility(View.GONE);
        // Each call starts a new request. Repeated retries can overlap, and the last to answer
        // sets the list.
        ClientAPI.getUrl("trainings/" + trainingId, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showResult(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read whatever the status, and only a 200 reply is parsed. Any other
                // status gives null, which shows the retry text.
                String body = response.body().string();
                // A 500 reply or unparsable JSON both end as the error state in showResult.
                showResult(response.code() == 200 ? JsonUtil.fromString(body) : null);
            }
        });
    }

    /** Runs on the network thread: the days replace the list on the UI thread, a failure shows the retry text. */
    private void showResult(final LinkedTreeMap result) {
        // Taken before posting because the fragment may have left its activity while the request
        // ran.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread: the fragment can be removed between the post and
                // the run, and its views must not be touched then.
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                // A reply without "success": true counts as a failure, just like a network error.
                if (result == null || !JsonUtil.getBoolean(result, "success", false)) {
                    textError.setVisibility(View.VISIBLE);
                    return;
                }
                // A training object in the reply replaces what the preload showed; without one,
                // the preload's name stays.
                if (JsonUtil.getObject(result, "training") != null) {
                    showTraining(JsonUtil.getObject(result, "training"));
                }
                // Clear and then add, so a retry replaces the earlier days instead of adding to
                // them.
                days.clear();
                days.addAll(JsonUtil.getList(result, "results"));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * An inner class, so it reads the fragment's days and trainingId directly.
     */
    private class DaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the views
            // are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_training_day, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The day is captured at bind time, so the click handler routes to the day shown in
            // this row.
            final LinkedTreeMap day = days.get(position);
            TextView title = holder.itemView.findViewById(R.id.text_training_day_title);
            title.setText(TNtextUtil.Companion.setTNText(JsonUtil.getString(day, "title")));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Training 7 and day 2 route to "training/7/2". A day without a "day" field
                    // routes to day 0.
                    RouTN.route(getAppCompatActivity(), "training/" + trainingId + "/" + JsonUtil.getInt(day, "day", 0));
                }
            });
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
