/*
 * Shows the app's date and time pickers in the TNDateDialogStyle theme and passes the user's
 * choice on to small callbacks, skipping the call when no callback is given. Each method builds
 * the platform dialog preset to the given values, makes it cancelable and shows it at once.
 * Cancelling never reaches the callback, because the platform listeners fire only when a value is
 * set.
 */
package br.com.valsatro.app.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.valsatro.app.R;

public class DialogUtil {

    public static void datePicker(Context context, int modYear, int modMonth, int modDay,
                                  final OnDateSelectedListener dateSelectedListener) {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (dateSelectedListener != null)
                    dateSelectedListener.onDateSelected(year, month, dayOfMonth);
            }
        };

        DatePickerDialog dialog =
                new DatePickerDialog(context, R.style.TNDateDialogStyle, dateSetListener, modYear,
                        modMonth,
                        modDay);
        dialog.setCancelable(true);
        dialog.show();
    }

    public static void timePicker(Context context, int modHour, int modMin,
                                  final OnTimeSelectedListener timeListener) {

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (timeListener != null) timeListener.onTimeSelected(hourOfDay, minute);
            }
        };

        TimePickerDialog dialog =
                new TimePickerDialog(context, R.style.TNDateDialogStyle, timeSetListener, modHour,
                        modMin,
                        true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds the same dialog as the Context overload. Since an Activity is also a Context, Java
     * picks this more specific overload whenever the argument is typed as an Activity.
     */
    public static void timePicker(Activity activity, int modHour, int modMin,
                                  final OnTimeSelectedListener timeListener) {

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (timeListener != null) timeListener.onTimeSelected(hourOfDay, minute);
            }
        };

        TimePickerDialog dialog =
                new TimePickerDialog(activity, R.style.TNDateDialogStyle, timeSetListener, modHour,
                        modMin,
                        true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int min);
    }
}
