/*
 * Wraps a DatePickerDialog that opens on initialSelectedDate (or today) and is capped at maxDate
 * when one is set. show reads the setters' values once while building the dialog, so they must be
 * set before it is called. The Select button reads the day from the dialog's inner picker, stores
 * it in currentDate and passes it to the listener. onDateSet only updates currentDate.
 */
package br.com.valsatro.app.activity.diary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;

import br.com.valsatro.app.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePicker implements DatePickerDialog.OnDateSetListener {

    private Date maxDate;
    private Date initialSelectedDate;
    private Activity activity;
    /**
     * Holds the creation time until onDateSet or the Select button overwrites it.
     */
    private Date currentDate;
    private TimePickerSelect listener;

    public TimePicker(Activity activity) {
        this.activity = activity;
        this.listener = null;
        this.currentDate = new Date();
    }

    /**
     * Calendar.getInstance keeps the current time of day, and only the year, month and day change.
     * The listener is not called here.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("CopyMeal", "SelectedDate");
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, monthOfYear, dayOfMonth);
        currentDate = newDate.getTime();
    }

    public void setInitialSelectedDate(Date initialSelectedDate) {
        this.initialSelectedDate = initialSelectedDate;
    }

    public void setListener(TimePickerSelect listener) {
        this.listener = listener;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Calendar months are zero-based, as DatePickerDialog expects, so the values pass straight
     * through.
     */
    public void show() {
        Calendar calendar = Calendar.getInstance();
        if (this.initialSelectedDate != null) {
            calendar.setTime(this.initialSelectedDate);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(this.activity, R.style.TNDateDialogStyle, this, year, month, day);
        picker.setCancelable(true);
        if (this.maxDate != null) {
            picker.getDatePicker().setMaxDate(this.maxDate.getTime());
        }

        // The Cancel button has an empty handler, so pressing it only closes the dialog.
        picker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Any reflection failure is caught and printed, and in that case the listener is not
        // called. The local maxDate is used only in the debug log.
        picker.setButton(DialogInterface.BUTTON_POSITIVE, "Selecionar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar maxDate = Calendar.getInstance();
                maxDate.setTime(new Date());
                DatePicker datePicker;
                try {
                    // The dialog keeps its picker in a private field
                    Field datePickerField = dialog.getClass().getDeclaredField("mDatePicker");
                    datePickerField.setAccessible(true);
                    datePicker = (DatePicker) datePickerField.get(dialog);
                    Calendar date = Calendar.getInstance();
                    // The time of day stays the current one, and only the picked date fields are
                    // replaced.
                    date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd H:m:s:S z");
                    Log.d("TN-Debug", "------------------------------------------------");
                    Log.d("TN-Debug", "Max Date: " + dateFormatter.format(maxDate.getTime()));
                    Log.d("TN-Debug", "New Date: " + dateFormatter.format(date.getTime()));
                    Log.d("TN-Debug", "------------------------------------------------");
                    currentDate = date.getTime();
                    if (listener != null) {
                        listener.onPickTime(currentDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        picker.show();
    }
}
