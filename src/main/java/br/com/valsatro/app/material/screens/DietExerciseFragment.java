/*
 * Settings screen for the exercise reminder: an on/off alarm, the alarm time and the recommended
 * minutes per day. All values live in the shared Profile's dietExercise, and every edit is saved
 * at once with update(). refresh() binds the views and listeners; it runs on each resume and again
 * after each change. ExerciseAlarm is scheduled or cancelled when the checkbox toggles, and it is
 * rescheduled when the time changes while the alarm is on.
 */
package br.com.valsatro.app.material.screens;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.valsatro.app.R;
import br.com.valsatro.app.alarms.ExerciseAlarm;
import br.com.valsatro.app.material.base.ScreenFragment;
import br.com.valsatro.app.material.base.activity.drawer.MainDrawerActivity;
import br.com.valsatro.app.model.DietExercise;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.view.dialog.TNDialogField;

public class DietExerciseFragment extends ScreenFragment {

    private View view;

    /**
     * Needs no extras; the drawer activity picks the fragment by the fragment_key value.
     */
    public static void open(AppCompatActivity activity) {
        Intent intent = new Intent(activity, MainDrawerActivity.class);
        intent.putExtra("fragment_key", "DietExerciseFragment");
        intent.putExtra("internal_key", true);
        activity.startActivity(intent);
    }

    @Override
    protected int getScreenId() {
        return R.string.screen_diet_exercise;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because refresh looks up every child view through it; refresh is first
        // called from onResume, after this view exists.
        view = inflater.inflate(R.layout.fragment_diet_exercise, null);

        ActionBar actionBar = getAppCompatActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.exercises_alarm);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Each call replaces the listeners instead of adding more, because setOnClickListener and
     * setOnCheckedChangeListener each keep a single listener. The listeners are set before the
     * values at the end of the method.
     */
    private void refresh() {
        final CheckBox alarm = (CheckBox) this.view.findViewById(R.id.check_alarm_exercise);
        final TextView time = (TextView) this.view.findViewById(R.id.text_alarm_time);
        final TextView recommendation = (TextView) this.view.findViewById(R.id.text_recommendation_time);
        final DietExercise dietExercise = Profile.getProfile().dietExercise;



        // A click on the row saves the checkbox's current state and does not toggle it.
        this.view.findViewById(R.id.linear_alarm_exercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dietExercise.setAlarm(alarm.isChecked());
                dietExercise.update();
            }
        });
        // This listener is installed before alarm.setChecked at the end of refresh. When the saved
        // value differs from the box, setChecked fires this listener, which saves the value and
        // calls refresh again. On that second pass the value already matches, so no change event
        // fires and the recursion stops.
        alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking schedules the next alarm and unchecking cancels it; the new state is
                // saved in both branches.
                if (isChecked) {
                    ExerciseAlarm.setNextAlarm();
                    dietExercise.setAlarm(alarm.isChecked());
                    dietExercise.update();
                } else {
                    ExerciseAlarm.cancelNextAlarm();
                    dietExercise.setAlarm(alarm.isChecked());
                    dietExercise.update();
                }

                refresh();
            }
        });
        this.view.findViewById(R.id.linear_alarm_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TNDialogField.make(getAppCompatActivity())
                        .setTitleDialog(getString(R.string.edittext_exercises_amount_title))
                        .setType(TNDialogField.Type.Time)
                        .setCallback(new TNDialogField.Callback() {
                            @Override
                            public void onInput(String text) {
                                // The text is expected as hour and minute separated by a colon,
                                // e.g. "07:30" gives hour 7 and minute 30; text without a second
                                // part would make the index or parse fail.
                                String time_[] = text.split(":");

                                dietExercise.setAlarmStart(Integer.parseInt(time_[0]), Integer.parseInt(time_[1]));
                                dietExercise.update();
                                // This raw text is shown only briefly; the refresh below
                                // overwrites it with the formatted diet_exercise_desc_time string.
                                time.setText(text);

                                if (getView() != null) {
                                    Snackbar.make(getView(), R.string.alarm_updated_exercise, Snackbar.LENGTH_LONG).show();
                                }

                                // The alarm is rescheduled only when it is enabled, so changing
                                // the time while the alarm is off schedules nothing.
                                if (dietExercise.alarm) {
                                    ExerciseAlarm.setNextAlarm();
                                }
                                refresh();
                            }
                        })
                        .setValidation(new TNDialogField.Validation() {
                            @Override
                            public boolean validate(TNDialogField.Validator validator) {
                                boolean valid = true;
                                String text = validator.getValue();
                                // Any value for which TNUtil.getMinutes returns less than 1 is
                                // rejected with an error message.
                                int candidate = TNUtil.getMinutes(text);

                                if (candidate < 1) {
                                    valid = false;
                                    validator.showError(getActivity().getString(R.string.the_time_must_be_greater_than_zero));
                                }

                                return valid;
                            }
                        })
                        .open();
            }
        });
        this.view.findViewById(R.id.linear_recommendation_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TNDialogField.make(getAppCompatActivity())
                        .setTitleDialog(getString(R.string.edittext_exercises_amount_title))
                        .setType(TNDialogField.Type.Integer)
                        .setCallback(new TNDialogField.Callback() {
                            @Override
                            public void onInput(String text) {
                                // Parses the dialog text directly; the validation below rejects
                                // empty text and values below 1.
                                Profile.getProfile().dietExercise.recommendation = Integer.parseInt(text);
                                Profile.getProfile().dietExercise.update();

                                refresh();

                                if (getView() != null) {
                                    Snackbar.make(getView(), R.string.updated_diet, Snackbar.LENGTH_LONG).show();
                                }

                            }
                        }).setValidation(new TNDialogField.Validation() {
                    @Override
                    public boolean validate(TNDialogField.Validator validator) {
                        boolean valid = false;
                        // Empty text is checked first so that parseInt never receives an empty
                        // string, which would throw NumberFormatException.
                        if (validator.getValue().isEmpty()) {
                            validator.showError(getActivity().getString(R.string.time_can_not_be_empty));
                        } else {
                            int candidate = Integer.parseInt(validator.getValue());

                            if (candidate < 1) {
                                validator.showError(getActivity().getString(R.string.the_time_must_be_greater_than_zero));
                            } else {
                                valid = true;
                            }
                        }

                        return valid;
                    }
                })
                        .open();
            }
        });

        alarm.setChecked(dietExercise.alarm);
        // Hour and minutes are passed as format arguments to the diet_exercise_desc_time resource
        // string.
        time.setText(getString(R.string.diet_exercise_desc_time, dietExercise.alarmHour, dietExercise.alarmMinutes));
        // Shows the number followed by the localized per-day unit, e.g. 30 gives "30 " followed by
        // the min_dia text.
        recommendation.setText(Profile.getProfile().dietExercise.recommendation + " " + getActivity().getString(R.string.min_dia));
    }

}
