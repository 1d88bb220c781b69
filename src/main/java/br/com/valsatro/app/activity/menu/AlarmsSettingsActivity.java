/*
 * Screen where the user views and edits every reminder (meals, exercise, weighing, menu, hand
 * washing, water, fasting). onCreate does all the work: for each reminder it sets the switch and
 * time fields from the alarm classes' stored values, then attaches listeners that write changes
 * back through those classes' Companion setters. Some reminders also reschedule at once with
 * setNextAlarm. Fasting and menu reminders appear only for subscribers and when feature flags
 * allow it. The weighing weekday uses a custom number-picker dialog subclass that maps weekday
 * names to a 0-based picker index, stored 1-based.
 */
package br.com.valsatro.app.activity.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.activity.ValsaTroBaseActivity;
import br.com.valsatro.app.alarms.ExerciseAlarm;
import br.com.valsatro.app.alarms.FastingAlarm;
import br.com.valsatro.app.alarms.MealAlarm;
import br.com.valsatro.app.alarms.MenuAlarm;
import br.com.valsatro.app.alarms.WashHandsAlarm;
import br.com.valsatro.app.alarms.WaterAlarm;
import br.com.valsatro.app.alarms.WeighingAlarm;
import br.com.valsatro.app.material.analytics.Analytics;
import br.com.valsatro.app.model.consts.Meal;
import br.com.valsatro.app.util.BillingManager;
import br.com.valsatro.app.util.DialogUtil;
import br.com.valsatro.app.util.TNUtil;
import br.com.valsatro.app.util.TNtextUtil;
import br.com.valsatro.app.view.dialog.TNDialogSelectWithNumberPicker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity for all reminders; its state lives in the alarm classes, not in fields here.
 */
public class AlarmsSettingsActivity extends ValsaTroBaseActivity {
    /**
     * Toolbar installed by setupToolbar; setToolbarTitle reads it, so setupToolbar must run first.
     */
    private Toolbar mToolbar;

    /**
     * Also reached from the toolbar's up button through onOptionsItemSelected, so both paths close
     * the screen the same way.
     */
    @Override
    public void onBackPressed() {
        // finish() ends the activity before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets AppCompat load vector drawables from resources on older platform versions; it is
        // set before the layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_alarms);
        // Installs the custom toolbar as the support action bar, so the getSupportActionBar call
        // below returns it.
        setToolbarTitle(getString(R.string.menu_alert_alarms));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.menu_alert_alarms);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The fasting section shows only for subscribers with the fasting feature flag on;
        // otherwise any scheduled fasting alarm is cancelled. The fasting switch further down is
        // still wired either way.
        if (BillingManager.userIsSubscriber() && ValsaTroApplication.context.getResources().getBoolean(R.bool.feature_fasting))
            findViewById(R.id.fasting_alarm).setVisibility(View.VISIBLE);
        else FastingAlarm.Companion.cancelNextAlarm();

        // One row per Meal constant. View ids are found by name, for example index 2 looks up
        // "switch_meal_2_enabled" and "edit_meal_2_time". The layout must define both ids for
        // every meal index, or findViewById gets id 0 and returns null.
        for (int i = 0; i < Meal.values().length; i++) {
            Switch theSwitch = (Switch) findViewById(getResources().getIdentifier("switch_meal_" + i + "_enabled", "id", getPackageName()));
            // The checked state is set before the listener is attached, so filling in the stored
            // value does not fire the listener or log an analytics event.
            theSwitch.setChecked(MealAlarm.Companion.getAlarmEnabled(i));
            // Copy of the loop index that the anonymous listeners can capture.
            final int mealIndex = i;
            theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    MealAlarm.Companion.setAlarmEnabled(mealIndex, isChecked);
                    // Picks the analytics type by meal position. The first Meal.values().length
                    // constants of ReminderType must follow the same order as the meals.
                    Analytics.INSTANCE.logReminderChanged(ReminderType.values()[mealIndex], isChecked);
                }
            });
            final EditText editText = (EditText) findViewById(getResources().getIdentifier("edit_meal_" + i + "_time", "id", getPackageName()));
            editText.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(MealAlarm.Companion.getAlarmHour(i), MealAlarm.Companion.getAlarmMinute(i))));
            editText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The picker starts from the stored time, read again on each click so it shows
                    // the latest saved value.
                    DialogUtil.timePicker(AlarmsSettingsActivity.this, MealAlarm.Companion.getAlarmHour(mealIndex), MealAlarm.Companion.getAlarmMinute(mealIndex), new DialogUtil.OnTimeSelectedListener() {
                        public void onTimeSelected(int hour, int minute) {
                            MealAlarm.Companion.setAlarmTime(mealIndex, hour, minute);
                            editText.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                        }
                    });

                }
            });
        }

        // Exercise reminder: a single alarm with one time and an on/off flag.
        Switch theSwitch = (Switch) findViewById(R.id.switch_exercise_enabled);
        theSwitch.setChecked(ExerciseAlarm.Companion.getAlarmEnabled());
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Analytics.INSTANCE.logReminderChanged(ReminderType.WORKOUT, isChecked);
                // The flag is written before setNextAlarm so rescheduling sees the new state.
                ExerciseAlarm.Companion.setAlarmEnabled(isChecked);
                ExerciseAlarm.Companion.setNextAlarm();
            }
        });
        final EditText editText = (EditText) findViewById(R.id.edit_exercise_time);
        editText.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(ExerciseAlarm.Companion.getAlarmHour(), ExerciseAlarm.Companion.getAlarmMinute())));
        editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, ExerciseAlarm.Companion.getAlarmHour(), ExerciseAlarm.Companion.getAlarmMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        Log.d("TN-Alarm", "onTimeSelected " + hour + "-" + minute);
                        ExerciseAlarm.Companion.setAlarmTime(hour, minute);
                        editText.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                        // Reschedules after the new time is saved, so the next alarm uses it.
                        ExerciseAlarm.Companion.setNextAlarm();
                    }
                });

            }
        });

        // The same switch variable is reused for each later section.
        theSwitch = (Switch) findViewById(R.id.switch_weighing_enabled);

        Log.d("alarm", "en="+WeighingAlarm.Companion.getAlarmEnabled());
        // Re-applies the stored weighing settings (enabled, hour, minute, weekday) every time the
        // screen is created.
        WeighingAlarm.Companion.setAlarm(WeighingAlarm.Companion.getAlarmEnabled(), WeighingAlarm.Companion.getAlarmHour(), WeighingAlarm.Companion.getAlarmMinute(), WeighingAlarm.Companion.getAlarmWeekday());
        theSwitch.setChecked(WeighingAlarm.Companion.getAlarmEnabled());
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Analytics.INSTANCE.logReminderChanged(ReminderType.WEIGHT, isChecked);
                WeighingAlarm.Companion.setAlarmEnabled(isChecked);
                WeighingAlarm.Companion.setNextAlarm();
            }
        });
        final EditText editTextTime = (EditText) findViewById(R.id.edit_weighing_time);
        editTextTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WeighingAlarm.Companion.getAlarmHour(), WeighingAlarm.Companion.getAlarmMinute())));
        editTextTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WeighingAlarm.Companion.getAlarmHour(), WeighingAlarm.Companion.getAlarmMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        Log.d("TN-Alarm", "onTimeSelected " + hour + "-" + minute);
                        WeighingAlarm.Companion.setAlarmTime(hour, minute);
                        editTextTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                        WeighingAlarm.Companion.setNextAlarm();
                    }
                });
            }
        });
        // The weighing weekday is stored 1-based, while getWeekdays returns a 0-based array.
        final EditText editTextWeekday = (EditText) findViewById(R.id.edit_weighing_weekday);

        try {
            // Stored weekday 1 shows weekdays[0]. An out-of-range stored value, such as 0, giving
            // index -1, throws and falls to the catch.
            editTextWeekday.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.getWeekdays(this)[WeighingAlarm.Companion.getAlarmWeekday() - 1]));
        } catch (Exception e) {
            // Fallback label taken from entry 3 of the weekday array; the stored value is left
            // unchanged.
            editTextWeekday.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.getWeekdays(this)[3]));
        }
        editTextWeekday.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Root layout handed to the dialog, which builds its picker area inside it.
                LinearLayout layoutRoot = new LinearLayout(v.getContext());
                layoutRoot.setMeasureWithLargestChildEnabled(true);
                layoutRoot.setGravity(Gravity.CENTER_HORIZONTAL);

                // The subclass replaces picker building, value setting and dialog creation.
                // Context and root view must be set before setNpList, because setNpList uses both.
                TNDialogSelectWithNumberPicker dialogWeekday = new CustomTNDialogSelectWithNumberPicker();
                dialogWeekday.setContext(v.getContext());
                dialogWeekday.setRootViewDialog(layoutRoot);

                // A fresh empty list; setNpList adds the single weekday picker to it.
                dialogWeekday.setNpList(new ArrayList<NumberPicker>());
                dialogWeekday.setTitle(v.getContext().getString(R.string.select_weekday));
                // Converts the stored 1-based weekday to the picker's 0-based index. It must come
                // after setNpList, because it reads picker 0.
                dialogWeekday.setNpValue(WeighingAlarm.Companion.getAlarmWeekday()-1);

                // createAlert only builds the dialog; showAlert below displays it.
                dialogWeekday.createAlert(new TNDialogSelectWithNumberPicker.onValueSelectedListener() {
                    public void onValueSelected(double value) {
                        // The picker index comes back as a double. Index 2 is saved as weekday 3
                        // and labelled with weekdays[2].
                        int weekday = (int) value;
                        Log.d("TN-Alarm", "onTimeSelected " + weekday + 1);
                        WeighingAlarm.Companion.setAlarmWeekday(weekday + 1);

                        editTextWeekday.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.getWeekdays(AlarmsSettingsActivity.this.getApplicationContext())[weekday]));
                        // Reschedules after both the stored weekday and the label have changed.
                        WeighingAlarm.Companion.setNextAlarm();
                    }
                });
                dialogWeekday.showAlert();
            }
        });

        // The menu reminder needs a subscription, its feature flag, and a "pt" or "es" locale;
        // otherwise its whole container is hidden and no listeners are attached.
        if (BillingManager.userIsSubscriber() && getResources().getBoolean(R.bool.feature_alarm_menu) && (ValsaTroApplication.getLocale().equals("pt") || ValsaTroApplication.getLocale().equals("es"))) {
            theSwitch = (Switch) findViewById(R.id.switch_menu_enabled);
            theSwitch.setChecked(MenuAlarm.Companion.getAlarmEnabled());
            theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Analytics.INSTANCE.logReminderChanged(ReminderType.MENU, isChecked);
                    // Saves the flag, then reschedules from it, as with exercise and weighing.
                    MenuAlarm.Companion.setAlarmEnabled(isChecked);
                    MenuAlarm.Companion.setNextAlarm();
                }
            });
            final EditText editTextMenuTime = (EditText) findViewById(R.id.edit_menu_time);
            editTextMenuTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(MenuAlarm.Companion.getAlarmHour(), MenuAlarm.Companion.getAlarmMinute())));
            editTextMenuTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogUtil.timePicker(AlarmsSettingsActivity.this, MenuAlarm.Companion.getAlarmHour(), MenuAlarm.Companion.getAlarmMinute(), new DialogUtil.OnTimeSelectedListener() {
                        public void onTimeSelected(int hour, int minute) {
                            Log.d("TN-Alarm", "onTimeSelected " + hour + "-" + minute);
                            MenuAlarm.Companion.setAlarmTime(hour, minute);
                            editTextMenuTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                            MenuAlarm.Companion.setNextAlarm();
                        }
                    });

                }
            });
        } else findViewById(R.id.menu_alarm_container).setVisibility(View.GONE);


        // Hand-washing reminder: enabled flag plus start time, end time and repeat interval.
        theSwitch = (Switch) findViewById(R.id.switch_wash_enabled);
        theSwitch.setChecked(WashHandsAlarm.Companion.getAlarmEnabled());
        // Writes the stored flag back unchanged, so whatever setAlarmEnabled does for that state
        // runs each time the screen opens.
        WashHandsAlarm.Companion.setAlarmEnabled(WashHandsAlarm.Companion.getAlarmEnabled());
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Analytics.INSTANCE.logReminderChanged(ReminderType.WASH_HANDS, isChecked);
                // Only the flag is written here; this section calls no setNextAlarm.
                WashHandsAlarm.Companion.setAlarmEnabled(isChecked);
            }
        });
        // Start of the hand-washing window, stored as separate hour and minute.
        final EditText editTextWashStartTime = (EditText) findViewById(R.id.edit_wash_start_time);
        editTextWashStartTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WashHandsAlarm.Companion.getAlarmStartHour(), WashHandsAlarm.Companion.getAlarmStartMinute())));
        editTextWashStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WashHandsAlarm.Companion.getAlarmStartHour(), WashHandsAlarm.Companion.getAlarmStartMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        WashHandsAlarm.Companion.setAlarmStartTime(hour, minute);
                        editTextWashStartTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                    }
                });
            }
        });
        // End of the hand-washing window, edited the same way as the start.
        final EditText editTextWashEndTime = (EditText) findViewById(R.id.edit_wash_end_time);
        editTextWashEndTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WashHandsAlarm.Companion.getAlarmEndHour(), WashHandsAlarm.Companion.getAlarmEndMinute())));
        editTextWashEndTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WashHandsAlarm.Companion.getAlarmEndHour(), WashHandsAlarm.Companion.getAlarmEndMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        WashHandsAlarm.Companion.setAlarmEndTime(hour, minute);
                        editTextWashEndTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                    }
                });
            }
        });
        // The interval reuses the time-of-day picker: the chosen hour and minute are stored as the
        // interval's hour and minute parts and shown in the same clock format.
        final EditText editTextWashInterval = (EditText) findViewById(R.id.edit_wash_interval);
        editTextWashInterval.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WashHandsAlarm.Companion.getAlarmIntervalHour(), WashHandsAlarm.Companion.getAlarmIntervalMinute())));
        editTextWashInterval.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WashHandsAlarm.Companion.getAlarmIntervalHour(), WashHandsAlarm.Companion.getAlarmIntervalMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        WashHandsAlarm.Companion.setAlarmIntervalTime(hour, minute);
                        editTextWashInterval.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                    }
                });
            }
        });

        // Water reminder, built like hand washing: flag, start, end and interval.
        theSwitch = (Switch) findViewById(R.id.switch_water_enabled);
        theSwitch.setChecked(WaterAlarm.Companion.getAlarmEnabled());
        // Writes the stored flag back unchanged on each screen creation, as with hand washing.
        WaterAlarm.Companion.setAlarmEnabled(WaterAlarm.Companion.getAlarmEnabled());
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Analytics.INSTANCE.logReminderChanged(ReminderType.WATER, isChecked);
                WaterAlarm.Companion.setAlarmEnabled(isChecked);
            }
        });

        final EditText editTextWaterStartTime = (EditText) findViewById(R.id.edit_water_start_time);
        editTextWaterStartTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WaterAlarm.Companion.getAlarmStartHour(), WaterAlarm.Companion.getAlarmStartMinute())));
        editTextWaterStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WaterAlarm.Companion.getAlarmStartHour(), WaterAlarm.Companion.getAlarmStartMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        WaterAlarm.Companion.setAlarmStartTime(hour, minute);
                        editTextWaterStartTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                    }
                });
            }
        });
        final EditText editTextWaterEndTime = (EditText) findViewById(R.id.edit_water_end_time);
        editTextWaterEndTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WaterAlarm.Companion.getAlarmEndHour(), WaterAlarm.Companion.getAlarmEndMinute())));
        editTextWaterEndTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WaterAlarm.Companion.getAlarmEndHour(), WaterAlarm.Companion.getAlarmEndMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        WaterAlarm.Companion.setAlarmEndTime(hour, minute);
                        editTextWaterEndTime.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                    }
                });
            }
        });
        // The water interval is picked as a time of day and stored as its hour and minute parts.
        final EditText editTextWaterInterval = (EditText) findViewById(R.id.edit_water_interval);
        editTextWaterInterval.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(WaterAlarm.Companion.getAlarmIntervalHour(), WaterAlarm.Companion.getAlarmIntervalMinute())));
        editTextWaterInterval.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtil.timePicker(AlarmsSettingsActivity.this, WaterAlarm.Companion.getAlarmIntervalHour(), WaterAlarm.Companion.getAlarmIntervalMinute(), new DialogUtil.OnTimeSelectedListener() {
                    public void onTimeSelected(int hour, int minute) {
                        WaterAlarm.Companion.setAlarmIntervalTime(hour, minute);
                        editTextWaterInterval.setText(TNtextUtil.Companion.setTNText(TNUtil.INSTANCE.formatTime(hour, minute)));
                    }
                });
            }
        });

        // Wired even when the fasting section is hidden, since the visibility check above does not
        // guard it.
        theSwitch = (Switch) findViewById(R.id.switch_fasting_enabled);
        theSwitch.setChecked(FastingAlarm.Companion.getAlarmEnabled());
        // Writes the stored fasting flag back unchanged, as with water and hand washing.
        FastingAlarm.Companion.setAlarmEnabled(FastingAlarm.Companion.getAlarmEnabled());
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                FastingAlarm.Companion.setAlarmEnabled(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up/home arrow closes the screen like the back key; other items go to the
        // default handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only delegates to the base class.
     */
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fills the custom toolbar: its centred title text is shown and set, and the right and feed
     * icons are hidden. The toolbar layout must contain ids title, rightImage and feedImage.
     */
    public void setToolbarTitle(String title) {
        // Installs the toolbar first so mToolbar is set before its children are looked up.
        setupToolbar(true);
        TextView titleText = mToolbar.findViewById(R.id.title);
        ImageView rightImage = mToolbar.findViewById(R.id.rightImage);
        ImageView feedImage = mToolbar.findViewById(R.id.feedImage);
        rightImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(TNtextUtil.Companion.setTNText(title));
        feedImage.setVisibility(View.GONE);
    }

    /**
     * Finds the toolbar and installs it as the action bar. backToHome decides whether the up arrow
     * is shown.
     */
    public void setupToolbar(boolean backToHome) {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The built-in title is turned off; the title TextView filled by setToolbarTitle shows it
        // instead.
        actionBar.setDisplayShowTitleEnabled(false);
        if (backToHome) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Weekday dialog with a single NumberPicker. Picker values are 0-based indexes into the
     * weekday names.
     */
    private class CustomTNDialogSelectWithNumberPicker extends TNDialogSelectWithNumberPicker {

        /**
         * Ignores any pickers already in nps. It clears the dialog's old pickers, builds one
         * picker over the weekday names, and stores it at index 0 of nps.
         */
        public void setNpList(List<NumberPicker> nps) {
            clearNumberPickers();
            NumberPicker np = new NumberPicker(context);
            String[] weekdays = TNUtil.INSTANCE.getWeekdays(AlarmsSettingsActivity.this.getApplicationContext());
            np.setMinValue(0);
            // For n weekday names the range is 0..n-1, which matches the displayed-values array
            // length.
            np.setMaxValue(weekdays.length - 1);
            np.setMinimumWidth(200);
            // Stops the picker's inner text field from taking focus, so the names cannot be typed
            // over.
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            np.setGravity(Gravity.CENTER_HORIZONTAL);
            np.setDisplayedValues(weekdays);
            // Calls NumberPicker's hidden changeValueByOne through reflection; failures are ignored
            try {
                Method method = np.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
                method.setAccessible(true);
                // Steps the picker by one. setNpValue, called later, then replaces the value with
                // the stored weekday.
                method.invoke(np, true);
            } catch (Exception e) {
            }
            // The caller's list becomes the dialog's list. setNpValue and the OK handler read the
            // picker back from index 0.
            numberPickers = nps;
            numberPickers.add(np);
            getNumberPickerRootView().addView(np);
        }

        /**
         * Truncates the double to an int index. It must run after setNpList, because it reads
         * picker 0.
         */
        public void setNpValue(double value) {
            this.getNpList().get(0).setValue((int) value);
        }

        /**
         * Builds the dialog without showing it. Only OK reports the picker's current index;
         * Cancel, back or tapping outside dismiss it without calling the listener.
         */
        public void createAlert(final onValueSelectedListener listener) {
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setView(dialogRootView);
            alertBuilder.setTitle(getTitle());
            alertBuilder.setCancelable(true);
            alertBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Passes the raw 0-based picker index; the caller converts it to a 1-based
                    // weekday.
                    listener.onValueSelected(getNpList().get(0).getValue());
                }
            });
            alertBuilder.setNegativeButton(context.getString(R.string.cancel), null);
        }
    }
}
