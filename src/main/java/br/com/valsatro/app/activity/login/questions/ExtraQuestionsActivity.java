/*
 * Fetches a list of questions from the server, shows them one at a time as checkbox lists, and
 * posts the collected tag ids before routing to the "diet" screen. onCreate calls initQuestions,
 * which either shows the offline panel with a retry button or requests the questions. On success
 * the next button is wired to performQuestion, which walks currentQuestion through the list and,
 * once past the last one, sends every checked id. Checks from all questions build up in
 * userAnswers, while answerCount counts only the checks on the question on screen and gates the
 * next button.
 */
package br.com.valsatro.app.activity.login.questions;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.api.ClientAPI;
import br.com.valsatro.app.material.router.RouTN;
import br.com.valsatro.app.util.JsonUtil;
import br.com.valsatro.app.util.TNUtil;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ExtraQuestionsActivity extends AppCompatActivity {

    private ViewGroup container;
    private View offline;
    private ImageView refresh;

    /**
     * Set from the size of the downloaded list; performQuestion compares currentQuestion against
     * it to choose between showing a question and sending answers.
     */
    private int totalQuestions;
    /**
     * Index of the next question to show, not the one on screen, because showQuestion receives it
     * after a post-increment.
     */
    private int currentQuestion = 0;
    /**
     * Reset to zero for each question and moved up or down by the checkbox listener; the next
     * button refuses to advance while it is zero.
     */
    private int answerCount = 0;

    /**
     * Id and label pairs for the question on screen, rebuilt by showQuestion and read by the
     * adapter by position.
     */
    private List<Pair<Integer, String>> answers;
    /**
     * Tag ids checked across every question so far; being a set, an id is stored once even if it
     * appears under several questions.
     */
    private Set<Integer> userAnswers = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_questions);

        container = (ViewGroup) findViewById(R.id.answers_container);
        offline = findViewById(R.id.offline_layout);
        refresh = (ImageView) offline.findViewById(R.id.image_refresh);

        // The previous button and separator are hidden, so the questions can only be walked
        // forward.
        findViewById(R.id.button_wizard_previous).setVisibility(View.GONE);
        findViewById(R.id.view_separator).setVisibility(View.GONE);

        initQuestions(this);
    }

    private void showOfflineWithRetry(Activity activity) {
        showOffline();
        // Each retry comes back here while the questions still can't be had, so only the first
        // listener is registered.
        if (!refresh.hasOnClickListeners()) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initQuestions(activity);
                }
            });
        }
    }

    /**
     * Safe to call again from the retry button: the online branch restores the questions layout
     * that showOffline hid before making a new request.
     */
    private void initQuestions(Activity activity) {
        if (!TNUtil.isOnline()) {
            showOfflineWithRetry(activity);
        } else {
            findViewById(R.id.layout_questions).setVisibility(View.VISIBLE);
            offline.setVisibility(View.GONE);
            findViewById(R.id.offline_layout).setVisibility(View.GONE);

            final Button buttonNextQuestion = (Button) findViewById(R.id.button_wizard_next);

            ClientAPI.getProtocol().getQuestions(new Callback<LinkedTreeMap>() {
                @Override
                public void success(final LinkedTreeMap linkedTreeMap, Response response) {
                    // If "results" is absent, nothing further happens: the questions layout stays
                    // visible and the next button gets no listener.
                    final List<LinkedTreeMap> questions = (List<LinkedTreeMap>) JsonUtil.getList(linkedTreeMap, "results");
                    if (questions != null) {
                        totalQuestions = questions.size();
                        // Resetting here lets a repeated successful load start again from the
                        // first question.
                        currentQuestion = 0;
                        // Shows the first question right away; later questions come from the next
                        // button.
                        performQuestion(questions);
                        buttonNextQuestion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // answerCount covers only the question on screen, so each question
                                // needs at least one check before moving on.
                                if (answerCount == 0) {
                                    TNUtil.alert(activity, activity.getString(R.string.check_one_answer));
                                } else {
                                    performQuestion(questions);
                                }
                            }
                        });
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d("TN-Debug", error.getMessage() + ", " + error.getUrl());
                    showOfflineWithRetry(activity);
                }
            });
        }
    }

    /**
     * Example with three questions: presses show indexes 0, 1 and 2, leaving currentQuestion at 3,
     * so the fourth call takes the send branch instead.
     */
    private void performQuestion(List<LinkedTreeMap> questions) {
        if (currentQuestion < totalQuestions) {
            showQuestion(questions.get(currentQuestion++));
        } else {
            if (!TNUtil.isOnline()) {
                TNUtil.alert(this, getString(R.string.error_offline_msg));
            } else {
                LinkedTreeMap<String, List<Integer>> ltmSend = new LinkedTreeMap<>();
                // The set is copied into a list so it can be the "tags" value of the request body.
                List<Integer> answersSend = new ArrayList(userAnswers);
                ltmSend.put("tags", answersSend);
                // Routing to "diet" happens once the send succeeds; on failure currentQuestion
                // stays at totalQuestions, so pressing next again retries the send.
                ClientAPI.getProtocol().sendAnswers(ltmSend, new Callback<Response>() {
                    @Override
                    public void success(Response o, Response response) {
                        RouTN.route(ExtraQuestionsActivity.this, "diet");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        TNUtil.alert(ExtraQuestionsActivity.this, getString(R.string.error_offline_msg));
                    }
                });
            }
        }
    }

    /**
     * Swaps in a fresh answer view for each question, which also throws away the previous adapter
     * and its checked positions.
     */
    private void showQuestion(LinkedTreeMap question) {
        answerCount = 0;
        final View viewAnswers = View.inflate(this, R.layout.layout_answer_checkbox, null);
        container.removeAllViews();
        container.addView(viewAnswers);

        ((TextView) findViewById(R.id.tvTitle)).setText(JsonUtil.getString(question, "name"));
        ((TextView) findViewById(R.id.tvQuestion)).setText(JsonUtil.getString(question, "description"));

        // Each entry of the question's "tags" list becomes one checkbox, keyed by its "id" and
        // labelled by its "name".
        List<LinkedTreeMap> alternatives = JsonUtil.getList(question, "tags");

        answers = new ArrayList<>();
        for (LinkedTreeMap ans : alternatives) {
            answers.add(new Pair(JsonUtil.getInt(ans, "id", -1), JsonUtil.getString(ans, "name")));
        }

        ListView lv = (ListView) viewAnswers.findViewById(R.id.lv_answers);
        lv.setAdapter(new AnswersCheckAdapter());

        // currentQuestion was already incremented, so equality means the last question is now on
        // screen and the button is relabelled as conclude.
        if (currentQuestion == totalQuestions) {
            ((TextView)findViewById(R.id.button_wizard_next)).setText(R.string.conclude);
        }
    }

    /**
     * Binds answers to checkbox rows and keeps which rows are checked, since the ListView reuses
     * row views as they scroll.
     */
    private class AnswersCheckAdapter extends BaseAdapter {

        /**
         * Positions checked on this question; the row's visible state is restored from this set,
         * not from the recycled view.
         */
        private final Set<Integer> checkedPositions = new HashSet<>();

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                view = LayoutInflater.from(ExtraQuestionsActivity.this.getApplicationContext()).inflate(R.layout.item_answer_multiple_choice, null);
            } else {
                view = convertView;
            }

            CheckBox cb = (CheckBox) view.findViewById(R.id.check_answer);
            cb.setText(answers.get(position).second);
            // The old listener is detached first, so that restoring the checked state of a
            // recycled row does not count as a user check or uncheck.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(checkedPositions.contains(position));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle updates the row positions, the shared tag id set and the
                    // per-question count together, keeping the three in step.
                    if (isChecked) {
                        checkedPositions.add(position);
                        userAnswers.add(answers.get(position).first);
                        answerCount++;
                    } else {
                        checkedPositions.remove(position);
                        userAnswers.remove(answers.get(position).first);
                        answerCount--;
                    }
                }
            });

            return view;
        }
    }

    /**
     * Hides the questions and shows the offline panel whose refresh image is wired by
     * showOfflineWithRetry.
     */
    private void showOffline() {
        findViewById(R.id.layout_questions).setVisibility(View.GONE);

        offline.setVisibility(View.VISIBLE);
        findViewById(R.id.offline_layout).setVisibility(View.VISIBLE);
    }
}
